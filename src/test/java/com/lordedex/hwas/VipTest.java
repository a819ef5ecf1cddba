/*
 * Checks the member card and the VIP membership screens of the Me tab against a StubServer. Each
 * flow follows the money from the choice of amount through PayActivity to the server's MemberCard
 * balance. Every test starts logged in with the Me tab loaded. Helpers open the card, run the 50
 * top-up up to a ready payment screen, pick dialog items and hand results back to parents. Alipay
 * outcomes come from PayTask's static answer and WeChat's from a hand-built response; tearDown
 * resets PayTask so a paid answer does not leak into the next test.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.AccountOperateActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.MemberCardActivity;
import com.lordedex.hwas.activity.PayActivity;
import com.lordedex.hwas.activity.UserVipActivity;
import com.lordedex.hwas.activity.UserVipBuyActivity;
import com.lordedex.hwas.activity.UserVipFeeActivity;
import com.lordedex.hwas.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import hwserver.StubServer;
import hwserver.Tables;

/** The member card (balance, records, top-up) and the VIP memberships, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private StubServer server;
    private MainActivity main;
    /**
     * Decor view of main, used for the Me tab's menu clicks and text waits.
     */
    private View root;
    /**
     * Set by topUp50 so a test can later hand the payment result back through it; null until
     * topUp50 runs.
     */
    private AccountOperateActivity operate;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
        root.findViewById(R.id.rbTabMe).performClick();
        // The wait on profile text makes sure the Me tab has loaded before any menu item is
        // clicked.
        AppRun.await(() -> AppRun.texts(root).contains("小明"));
    }

    @After
    public void tearDown() throws Exception {
        // answerPaid is static in PayTask, so without this reset a paid answer set by one test
        // would carry into the next.
        PayTask.setAnswerPaid(false);
        AppRun.settle();
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // The cast is to the framework AlertDialog; ShadowDialog returns the dialog shown most
        // recently, so callers act right after it appears.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(int item) {
        // clickOnItem picks the list item at that index, then idling runs what the choice posted.
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** Hands the child's result back to the parent that started it for a result. */
    private static void back(Activity parent, Activity child) {
        // Passing the child's launching intent lets Robolectric find the request code to deliver
        // with the result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private String balance() {
        // Read straight from MemberCard row 1 as text, so the stored format shows: "100.0" before
        // any booking, "152.00" or "73.00" after one.
        return Tables.text(server.tables.byId("MemberCard", 1), "balance");
    }

    private MemberCardActivity openCard() throws Exception {
        root.findViewById(R.id.divMenuMemberCard).performClick();
        MemberCardActivity card = AppRun.next(main, MemberCardActivity.class);
        // The card screen counts as ready when its record list shows exactly one row.
        AppRun.await(() -> HomeTest.count(card.getWindow().getDecorView(), R.id.rvItems) == 1);
        return card;
    }

    /** From the card: chooses 50 (with 2 given) and submits; gives back the payment screen, ready. */
    private PayActivity topUp50(MemberCardActivity card) throws Exception {
        card.findViewById(R.id.btnAccountOperate).performClick();
        operate = AppRun.next(card, AccountOperateActivity.class);
        // Row 1 of the amounts is the 50 choice, whose bonus of 2 is checked later in the stored
        // operation.
        HomeTest.click(operate.getWindow().getDecorView(), R.id.rvItems, 1, R.id.divItem);
        operate.findViewById(R.id.btnSubmit).performClick();
        // peek leaves the intent in the queue, so AppRun.next can still take it once the submit
        // has started the payment screen.
        AppRun.await(() -> shadowOf(operate).peekNextStartedActivity() != null);
        PayActivity pay = AppRun.next(operate, PayActivity.class);
        // The pay button appears only once the payment screen has its order, so the fee is read
        // after that.
        AppRun.await(() -> pay.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        assertEquals("¥50.00元", text(pay, R.id.tvBizFee));
        return pay;
    }

    @Test
    public void memberCardShowsItsBalanceAndRecords() throws Exception {
        MemberCardActivity card = openCard();
        View cRoot = card.getWindow().getDecorView();
        assertEquals("¥100.00元", text(card, R.id.tvMemberCardBalance));
        assertTrue(AppRun.texts(cRoot).contains("消费 R202611200001\n2026-11-20 10:05\n-128.00"));
        // One consumption record is listed first; the second tab switches to top-ups, two of them.
        card.findViewById(R.id.btnOperateType2).performClick();
        AppRun.await(() -> HomeTest.count(cRoot, R.id.rvItems) == 2);
        assertTrue(AppRun.texts(cRoot).contains("充100.00元，送5.00元"));
    }

    @Test
    public void topUpGoesToPaymentAndUnpaidTheBalanceStays() throws Exception {
        PayActivity pay = topUp50(openCard());
        // Operation 3 is the one this top-up just created; its giveFee is stored as text with two
        // decimals.
        JsonObject op = server.tables.byId("MemberCardOperate", 3);
        assertEquals("2.00", Tables.text(op, "giveFee"));
        assertEquals("微信支付", text(pay, R.id.tvPayMode));
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        // With WeChat as the default mode, the expected answer is a message in the latest dialog
        // asking to restart WeChat.
        AppRun.await(() -> AppRun.texts(dialog().getWindow().getDecorView()).contains("请重启一下微信再试"));
        // Nothing is booked: payStateId stays 1, the balance keeps its stored "100.0" and the
        // result panel stays hidden.
        assertEquals(1, Tables.number(op, "payStateId"));
        assertEquals("100.0", balance());
        assertEquals(View.GONE, pay.findViewById(R.id.divPayResult).getVisibility());
    }

    @Test
    public void onlyAPaidAlipayAnswerBooksTheTopUpWithItsBonus() throws Exception {
        // Set before the card opens, so payV2 answers resultStatus 9000 when the payment runs.
        PayTask.setAnswerPaid(true);
        MemberCardActivity card = openCard();
        PayActivity pay = topUp50(card);
        pay.findViewById(R.id.divPayMode).performClick();
        // Item 0 of the pay-mode dialog is Alipay, as the label check confirms.
        pick(0);
        assertEquals("支付宝", text(pay, R.id.tvPayMode));
        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> pay.findViewById(R.id.divPayResult).getVisibility() == View.VISIBLE);
        // 100 + 50 paid + 2 given = 152.00, written to the card after the paid answer.
        assertEquals("152.00", balance());
        pay.findViewById(R.id.btnClose).performClick();
        // Results go back in the reverse order of the starts, pay to operate and then operate to
        // card, after which the card shows the new balance and a third record.
        back(operate, pay);
        back(card, operate);
        assertEquals("¥152.00元", text(card, R.id.tvMemberCardBalance));
        AppRun.await(() -> HomeTest.count(card.getWindow().getDecorView(), R.id.rvItems) == 3);
        assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("充50.00元，送2.00元"));
    }

    @Test
    public void vipMembershipsBuyOneItsFeeWaitsUnpaidAndIsPaidFromTheRecords() throws Exception {
        root.findViewById(R.id.divMenuUserVip).performClick();
        UserVipActivity vip = AppRun.next(main, UserVipActivity.class);
        View vRoot = vip.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(vRoot, R.id.rvItems) == 2);
        assertTrue(AppRun.texts(vRoot).contains("有效期至：2027-06-30"));

        vip.findViewById(R.id.btnVipBuy).performClick();
        UserVipBuyActivity buy = AppRun.next(vip, UserVipBuyActivity.class);
        // The wait ends when the buy screen names its module; the price starts at the first type,
        // 10.00.
        AppRun.await(() -> text(buy, R.id.tvModuleName).equals("首页-字帖"));
        assertEquals("¥10.00元", text(buy, R.id.tvOrderValue));
        buy.findViewById(R.id.divVipType).performClick();
        // Type 1 in the dialog raises the price to 27.00.
        pick(1);
        assertEquals("¥27.00元", text(buy, R.id.tvOrderValue));
        buy.findViewById(R.id.btnSubmit).performClick();
        confirm();
        AppRun.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // The order exists, but its result text says it is not paid yet, and the payment screen
        // carries the same 27.00.
        assertTrue(text(buy, R.id.tvResultDesc).contains("尚未支付"));
        PayActivity pay = AppRun.next(buy, PayActivity.class);
        AppRun.await(() -> pay.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        assertEquals("¥27.00元", text(pay, R.id.tvBizFee));

        // The memberships screen is still alive under the others, so the fee records are opened
        // from it while the order above stays unpaid.
        vip.findViewById(R.id.btnVipFee).performClick();
        UserVipFeeActivity fees = AppRun.next(vip, UserVipFeeActivity.class);
        View fRoot = fees.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(fRoot, R.id.rvItems) == 3);
        String texts = AppRun.texts(fRoot);
        // Three fee records, and the new one sits on top as waiting for payment, with a pay
        // button.
        assertTrue(texts.contains("待付款\n首页字帖季度会员\n¥27.00元\n去支付"));

        // paid later from the records with the card: the membership runs 3 months longer
        HomeTest.click(fRoot, R.id.rvItems, 0, R.id.btnPayVip);
        PayActivity payLater = AppRun.next(fees, PayActivity.class);
        AppRun.await(() -> payLater.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        // Paid from the records, the payment defaults to the wallet, which draws on the member
        // card.
        assertEquals("钱包支付", text(payLater, R.id.tvPayMode));
        payLater.findViewById(R.id.btnPay).performClick();
        confirm();
        AppRun.await(() -> payLater.findViewById(R.id.divPayResult).getVisibility() == View.VISIBLE);
        // 100 - 27 = 73.00 is left on the card.
        assertEquals("73.00", balance());
        assertEquals("2027-09-30 10:00", Tables.text(server.tables.byId("UserVip", 1), "expireDate"));
        payLater.findViewById(R.id.btnClose).performClick();
        back(fees, payLater);
        // Once the result is handed back, the record reads as paid by wallet.
        AppRun.await(() -> AppRun.texts(fRoot).contains("已付款-钱包支付\n首页字帖季度会员\n¥27.00元"));
    }

    /** WeChat's part after paying (not installed here): it starts WXPayEntryActivity with its answer as its SDK lays it out; the entry hands it on in the broadcast the payment screen listens for. */
    @Test
    public void weChatsPayAnswerIsHandedOnAsThePaymentScreenReadsIt() throws Exception {
        PayActivity pay = topUp50(openCard());
        List<String> wxData = new ArrayList<>();
        // A local receiver collects the wxData extra of each broadcast sent under the action the
        // payment screen listens for.
        LocalBroadcastManager.getInstance(pay).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxData.add(intent.getStringExtra("wxData"));
            }
        }, new IntentFilter("com.lordedex.hwas.wxapi.ACTION_WX_PAYED"));
        // errCode is left at its default 0, so the broadcast must carry "errCode":0 next to the
        // prepay id.
        PayResp resp = new PayResp();
        resp.prepayId = "wx-prepay-1";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = pay.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        // toBundle writes the response into the bundle that send delivers; the token key is put in
        // beside it.
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // MMessageActV2.send starts the named activity in this package; true means the start went
        // out.
        assertTrue(MMessageActV2.send(pay, answer));
        WXPayEntryActivity entry = AppRun.next(pay, WXPayEntryActivity.class);
        // LocalBroadcastManager delivers on the main looper, so idling is needed before the
        // entry's broadcast reaches the receiver.
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        assertEquals(1, wxData.size());
        // The payload is the assertion's message, so a failure prints what was received.
        assertTrue(wxData.get(0), wxData.get(0).contains("\"errCode\":0") && wxData.get(0).contains("\"prepayId\":\"wx-prepay-1\""));
    }
}
