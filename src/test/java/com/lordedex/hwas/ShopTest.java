/*
 * Runs Robolectric UI tests of the shop as user 1: browsing goods and choosing a model and
 * quantity, searching, ordering to a chosen address, paying from the wallet or through PayTask,
 * and handling the orders list. Each test starts from a fresh login and server and checks both the
 * screens and the Orders, MemberCard and PayBill rows. Result-returning screens are closed by hand
 * and their result is handed to the caller with back. Dialogs are answered through dialog, confirm
 * and pick. PayTask's paid answer is static, so tearDown resets it.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.AddressActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.OrderActivity;
import com.lordedex.hwas.activity.OrderInfoActivity;
import com.lordedex.hwas.activity.PayActivity;
import com.lordedex.hwas.activity.SearchGoodsActivity;
import com.lordedex.hwas.activity.ShopGoodsActivity;
import com.lordedex.hwas.activity.ShopListActivity;
import com.lordedex.hwas.activity.ShopModelActivity;
import com.lordedex.hwas.activity.ShopOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hwserver.StubServer;
import hwserver.Tables;

/** The shop: goods, models, search, ordering, paying and the orders list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Set afresh in setUp for every test; root is the decor view of main's window.
     */
    private StubServer server;
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        // setAnswerPaid is static and one test sets it true, so it is reset here or later tests
        // would see payments succeed.
        PayTask.setAnswerPaid(false);
        AppRun.settle();
        server.stop();
    }

    private static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as Button or
        // EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands the child's result back to the parent that started it for a result. */
    private static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static AlertDialog dialog() {
        // Casts to AlertDialog, so it throws a ClassCastException if the latest dialog is of
        // another kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(int item) {
        // Clicks list item number item of the latest dialog, then idles the main looper so the
        // choice takes effect before the next check.
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private JsonObject order(int id) {
        // Reads the row from the server's tables; after the order is deleted it is null, as the
        // delete check relies on.
        return server.tables.byId("Orders", id);
    }

    private void showShop() throws Exception {
        root.findViewById(R.id.rbTabShop).performClick();
        // The shop tab is ready once its goods list shows its two rows.
        AppRun.await(() -> HomeTest.count(root, R.id.rvGoods) == 2);
    }

    /** The Me tab's orders menu (it answers once the profile is in); the list loads a moment after the screen opens. */
    private OrderActivity openOrders() throws Exception {
        root.findViewById(R.id.rbTabMe).performClick();
        AppRun.await(() -> AppRun.texts(root).contains("小明"));
        root.findViewById(R.id.divMenuShopOrder).performClick();
        OrderActivity orders = AppRun.next(main, OrderActivity.class);
        // Advances the paused main looper by 200 ms so work posted with a delay can run before the
        // rows are counted.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppRun.await(() -> HomeTest.count(orders.getWindow().getDecorView(), R.id.rvItems) == 4);
        return orders;
    }

    private static void awaitPayReady(PayActivity pay) throws Exception {
        // The pay button shows only once the pay screen has loaded the order.
        AppRun.await(() -> pay.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void browseGoodsOpenOneAndChooseItsModelAndCount() throws Exception {
        showShop();
        root.findViewById(R.id.divGoodsBar).performClick();
        ShopListActivity list = AppRun.next(main, ShopListActivity.class);
        View lRoot = list.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(lRoot, R.id.rvItems) == 2);
        HomeTest.click(lRoot, R.id.rvItems, 0, R.id.divItem);
        ShopGoodsActivity goods = AppRun.next(list, ShopGoodsActivity.class);
        AppRun.await(() -> text(goods, R.id.tvName).equals("狼毫毛笔套装"));
        assertTrue(AppRun.texts(goods.findViewById(R.id.divDatums)).contains("套装包装"));

        goods.findViewById(R.id.divModel).performClick();
        ShopModelActivity model = AppRun.next(goods, ShopModelActivity.class);
        View mRoot = model.getWindow().getDecorView();
        assertEquals(3, HomeTest.count(mRoot, R.id.rvItems));
        HomeTest.click(mRoot, R.id.rvItems, 1, R.id.divItem);
        assertEquals("狼毫毛笔·小楷", text(model, R.id.tvName));
        // The view with id btnDecreaseQuantity is the one labelled "+". After one click the
        // quantity reads 2.
        Button plus = (Button) model.findViewById(R.id.btnDecreaseQuantity);
        assertEquals("+", plus.getText().toString());
        plus.performClick();
        assertEquals("2", text(model, R.id.editQuantity));
        model.findViewById(R.id.btnOK).performClick();
        back(goods, model);
        assertEquals("狼毫毛笔·小楷 x2", text(goods, R.id.tvModel));
        // The model's unit price is 98.00, so the order total below is 98.00 x 2 = 196.00.
        assertEquals("¥98.00", text(goods, R.id.tvPrice));

        goods.findViewById(R.id.btnOrder).performClick();
        ShopOrderActivity order = AppRun.next(goods, ShopOrderActivity.class);
        assertEquals("¥196.00", text(order, R.id.tvAmountVal));
    }

    @Test
    public void searchGoodsByNameAndEmptySearchDoesNothing() throws Exception {
        showShop();
        root.findViewById(R.id.divSearch).performClick();
        SearchGoodsActivity search = AppRun.next(main, SearchGoodsActivity.class);
        View sRoot = search.getWindow().getDecorView();
        search.findViewById(R.id.btnSearch).performClick();
        AppRun.await(() -> true);
        assertEquals(0, HomeTest.count(sRoot, R.id.rvItems));
        ((EditText) search.findViewById(R.id.editSearch)).setText("宣纸");
        search.findViewById(R.id.btnSearch).performClick();
        AppRun.await(() -> HomeTest.count(sRoot, R.id.rvItems) == 1);
        assertTrue(AppRun.texts(sRoot).contains("宣纸练习本"));
        assertFalse(AppRun.texts(sRoot).contains("狼毫"));
        HomeTest.click(sRoot, R.id.rvItems, 0, R.id.divItem);
        AppRun.next(search, ShopGoodsActivity.class);
    }

    @Test
    public void orderToAPickedAddressAndPayFromTheMemberCard() throws Exception {
        showShop();
        HomeTest.click(root, R.id.rvGoods, 0, R.id.divItem);
        ShopGoodsActivity goods = AppRun.next(main, ShopGoodsActivity.class);
        AppRun.await(() -> text(goods, R.id.tvPrice).equals("¥128.00"));
        goods.findViewById(R.id.btnOrder).performClick();
        ShopOrderActivity order = AppRun.next(goods, ShopOrderActivity.class);
        View oRoot = order.getWindow().getDecorView();
        // The order screen opens with the default address and wallet pay mode filled in.
        AppRun.await(() -> AppRun.texts(oRoot).contains("天河路100号") && text(order, R.id.tvPayMode).equals("钱包支付"));

        order.findViewById(R.id.divAddressInfo).performClick();
        AddressActivity address = AppRun.next(order, AddressActivity.class);
        View aRoot = address.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(aRoot, R.id.rvItems) == 2);
        // Row 1 of the two addresses is chosen; back hands it to the order screen.
        HomeTest.click(aRoot, R.id.rvItems, 1, R.id.divItem);
        back(order, address);
        assertTrue(text(order, R.id.tvAddress).contains("科技园路8号"));

        order.findViewById(R.id.btnSubmit).performClick();
        confirm();
        // The submit request runs first, and the pay screen starts only after it returns. The new
        // order is row 5, holding the chosen address.
        AppRun.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertTrue(Tables.text(order(5), "recvAddress").contains("科技园路8号"));
        PayActivity pay = AppRun.next(order, PayActivity.class);
        awaitPayReady(pay);

        // 100.00 on the card is short of 128.00: refused, nothing changes
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> AppRun.texts(dialog().getWindow().getDecorView()).contains("支付失败"));
        assertEquals(2, Tables.number(order(5), "stateId"));
        // The failed attempt leaves the order unpaid (stateId 2) and the card balance at 100.0.
        assertEquals("100.0", Tables.text(server.tables.byId("MemberCard", 1), "balance"));

        // Raises the card balance directly in the table so the second attempt can succeed.
        server.tables.byId("MemberCard", 1).addProperty("balance", 200);
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> pay.findViewById(R.id.divPayResult).getVisibility() == View.VISIBLE);
        assertEquals(3, Tables.number(order(5), "stateId"));
        // 200 - 128.00 = 72.00 left on the card, and stateId moves from 2 to 3.
        assertEquals("72.00", Tables.text(server.tables.byId("MemberCard", 1), "balance"));
        pay.findViewById(R.id.btnClose).performClick();
        back(order, pay);
        assertTrue(AppRun.texts(oRoot).contains("下单成功，并已支付"));
    }

    @Test
    public void alipayAndWechatReachTheirStandInsAndTheOrderStaysUnpaid() throws Exception {
        OrderActivity orders = openOrders();
        HomeTest.click(orders.getWindow().getDecorView(), R.id.rvItems, 0, R.id.btnPay);
        PayActivity pay = AppRun.next(orders, PayActivity.class);
        awaitPayReady(pay);
        assertEquals("支付宝", text(pay, R.id.tvPayMode));
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        // With the paid answer off, the PayTask path goes only as far as this ready tip and books
        // nothing.
        AppRun.await(() -> text(pay, R.id.tvTips).equals("准备就绪，请求支付"));

        pay.findViewById(R.id.divPayMode).performClick();
        // Item 2 of the pay-mode list is the third mode, whose attempt ends in the failure dialog
        // below.
        pick(2);
        assertEquals("微信支付", text(pay, R.id.tvPayMode));
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> AppRun.texts(dialog().getWindow().getDecorView()).contains("请重启一下微信再试"));

        // Both attempts leave a bill row for order 4's bill number with an empty transaction id,
        // and the order stays at stateId 2.
        assertEquals(2, server.tables.find("PayBill", Tables.where("billNo", "R202612010004", "transactionId", "")).size());
        assertEquals(2, Tables.number(order(4), "stateId"));
        assertEquals(View.GONE, pay.findViewById(R.id.divPayResult).getVisibility());
    }

    @Test
    public void onlyAPaidAnswerOfTheAlipayStandInBooksTheOrderPaid() throws Exception {
        PayTask.setAnswerPaid(true);
        OrderActivity orders = openOrders();
        View oRoot = orders.getWindow().getDecorView();
        HomeTest.click(oRoot, R.id.rvItems, 0, R.id.btnPay);
        PayActivity pay = AppRun.next(orders, PayActivity.class);
        awaitPayReady(pay);
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> pay.findViewById(R.id.divPayResult).getVisibility() == View.VISIBLE);
        assertEquals(3, Tables.number(order(4), "stateId"));
        // A paid answer records the transaction id on order 4 and moves it to stateId 3.
        assertEquals("ALI202612010004", Tables.text(order(4), "payTransactionId"));
        pay.findViewById(R.id.btnClose).performClick();
        back(orders, pay);
        assertTrue(AppRun.texts(oRoot).contains("待发货"));
    }

    @Test
    public void ordersListDetailCancelReceiveCommentAndDelete() throws Exception {
        server.tables.delete("OrderDetail", Tables.where("orderId", "4")); // an order with no goods lines
        OrderActivity orders = openOrders();
        View oRoot = orders.getWindow().getDecorView();
        // List rows run from order 4 at index 0 down to the oldest at index 3, as the later checks
        // on order(2), order(3) and order(4) show. The list must still show 4 rows although order
        // 4 has no goods lines.
        HomeTest.click(oRoot, R.id.rvItems, 3, R.id.divItem);
        OrderInfoActivity info = AppRun.next(orders, OrderInfoActivity.class);
        String infoTexts = AppRun.texts(info.getWindow().getDecorView());
        assertTrue(infoTexts.contains("R202611200001") && infoTexts.contains("狼毫毛笔套装"));

        HomeTest.click(oRoot, R.id.rvItems, 2, R.id.btnRecv);
        // Receiving order 2 sets stateId 5; commenting on it with the first rating, item 0, sets 6
        // and a score of 5.
        AppRun.await(() -> Tables.number(order(2), "stateId") == 5);
        HomeTest.click(oRoot, R.id.rvItems, 2, R.id.btnComment);
        pick(0);
        AppRun.await(() -> Tables.number(order(2), "stateId") == 6);
        assertEquals(5, Tables.number(order(2), "commentScore"));

        HomeTest.click(oRoot, R.id.rvItems, 1, R.id.btnCancel);
        // Item 0 of the cancel reasons is stored as cancelDescription and sets cancelRequest to 1.
        pick(0);
        AppRun.await(() -> Tables.number(order(3), "cancelRequest") == 1);
        assertEquals("不买了", Tables.text(order(3), "cancelDescription"));

        HomeTest.click(oRoot, R.id.rvItems, 0, R.id.btnDel);
        confirm();
        // Deleting order 4 takes the list from 4 rows to 3 and removes its row from Orders.
        AppRun.await(() -> HomeTest.count(oRoot, R.id.rvItems) == 3);
        assertNull(order(4));
    }
}
