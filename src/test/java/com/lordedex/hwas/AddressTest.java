/*
 * Robolectric tests of the delivery address book and the region picker, each starting with user 1
 * logged in on the Me tab. book opens the address list and waits for its two seeded entries. pick
 * drives AddressSelectActivity level by level (province, city, district), waiting for each new
 * list before tapping, then returns its result to the caller through back. Assertions compare list
 * text, the default radio button and the rows on the server.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.AddressActivity;
import com.lordedex.hwas.activity.AddressEditActivity;
import com.lordedex.hwas.activity.AddressSelectActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hwserver.StubServer;
import hwserver.Tables;

/** Delivery addresses and the region picker, from the Me tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private StubServer server;
    /**
     * Logged-in main screen shared by the helpers; set up fresh for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        main.findViewById(R.id.rbTabMe).performClick();
        // This text appears only once the Me tab's data has loaded from the server.
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains("¥100.00元"));
    }

    @After
    public void tearDown() throws Exception {
        AppRun.settle();
        server.stop();
    }

    private AddressActivity book() throws Exception {
        main.findViewById(R.id.divMenuAddress).performClick();
        AddressActivity book = AppRun.next(main, AddressActivity.class);
        AppRun.await(() -> HomeTest.count(book.getWindow().getDecorView(), R.id.rvItems) == 2);
        return book;
    }

    /** Picks the entries at the positions level by level and hands the picker's result back to the caller. */
    private void pick(Activity caller, int... positions) throws Exception {
        AddressSelectActivity<?> select = AppRun.next(caller, AddressSelectActivity.class);
        View root = select.getWindow().getDecorView();
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.rvAddress);
        // One-slot array so the lambda can see the adapter last tapped; each level installs a new
        // adapter, so a different one means the next level has loaded.
        RecyclerView.Adapter<?>[] shown = {null};
        for (int i = 0; i < positions.length; i++) {
            // The picker finishing also ends the wait, which covers a last tap that closes it.
            AppRun.await(() -> select.isFinishing() || (rv.getAdapter() != null && rv.getAdapter() != shown[0]));
            shown[0] = rv.getAdapter();
            HomeTest.click(root, R.id.rvAddress, positions[i], R.id.divItem);
            if (i == 0) {
                // A second tap on the province before its cities arrive changes nothing.
                HomeTest.click(root, R.id.rvAddress, positions[i], R.id.divItem);
                // Lets both taps' work finish before waiting for the next level's adapter.
                AppRun.settle();
            }
        }
        AppRun.await(select::isFinishing);
        back(caller, select);
    }

    private static void back(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? "" : AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts of the address list, laid out. */
    private static String shown(AddressActivity book) {
        RecyclerView rv = (RecyclerView) book.findViewById(R.id.rvItems);
        // Measures and lays out the list at 720 wide and up to 4000 tall so every item view exists
        // and is bound; without layout the RecyclerView has no children to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        return AppRun.texts(rv);
    }

    private static boolean isDefault(AddressActivity book, int position) {
        shown(book);
        RecyclerView rv = (RecyclerView) book.findViewById(R.id.rvItems);
        // shown() lays the list out first, so the view holder at this position exists.
        return ((RadioButton) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rbDefaultFlag)).isChecked();
    }

    private JsonObject row(String table, int id) {
        return server.tables.byId(table, id);
    }

    @Test
    public void addAnAddressPickingProvinceCityAndDistrict() throws Exception {
        AddressActivity book = book();
        book.findViewById(R.id.btnAdd).performClick();
        AddressEditActivity edit = AppRun.next(book, AddressEditActivity.class);
        // A new address starts with the name taken from the user's profile.
        assertEquals("张小明", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        edit.findViewById(R.id.btnSave).performClick();
        // Saving without a region is refused with a dialog and the screen stays open.
        assertTrue(dialogText().contains("所在地区不能为空"));
        edit.findViewById(R.id.divCity).performClick();
        // Picks the second province, then its first city and its first district.
        pick(edit, 1, 0, 0);
        assertEquals("浙江省 杭州市 西湖区", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAddress)).setText("文三路5号");
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(edit::isFinishing);
        back(book, edit);
        View root = book.getWindow().getDecorView();
        assertEquals(3, HomeTest.count(root, R.id.rvItems));
        assertTrue(shown(book).contains("张小明 13900000001\n浙江省杭州市西湖区文三路5号"));
        // The new address is listed first and marked as the default.
        assertTrue(isDefault(book, 0));
        // The saved row gets id 4, after the existing addresses, and belongs to user 1.
        assertEquals("西湖区", Tables.text(row("UserAddress", 4), "districtName"));
        assertEquals(1, Tables.number(row("UserAddress", 4), "userId"));
    }

    @Test
    public void editAnAddressSetAnotherDefaultAndDeleteOne() throws Exception {
        AddressActivity book = book();
        View root = book.getWindow().getDecorView();
        // Lays the list out so the item's buttons exist to click.
        shown(book);
        HomeTest.click(root, R.id.rvItems, 1, R.id.btnEdit);
        AddressEditActivity edit = AppRun.next(book, AddressEditActivity.class);
        // Editing opens with the entry's saved region already filled in.
        assertEquals("广东省 深圳市 南山区", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAddress)).setText("科技园路9号");
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(edit::isFinishing);
        back(book, edit);
        assertTrue(shown(book).contains("广东省深圳市南山区科技园路9号"));
        assertEquals("科技园路9号", Tables.text(row("UserAddress", 2), "address"));

        HomeTest.click(root, R.id.rvItems, 1, R.id.rbDefaultFlag);
        // Moving the default updates both radio buttons, and the server changes both rows' flags.
        AppRun.await(() -> isDefault(book, 1) && !isDefault(book, 0));
        assertEquals(1, Tables.number(row("UserAddress", 2), "defaultFlag"));
        assertEquals(0, Tables.number(row("UserAddress", 1), "defaultFlag"));

        HomeTest.click(root, R.id.rvItems, 0, R.id.btnDel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 1);
        // Deleting removes row 1 on the server and leaves the other entry in the list.
        assertEquals(null, row("UserAddress", 1));
        assertTrue(shown(book).contains("科技园路9号"));
    }

    @Test
    public void changeTheUsersCityFromTheUserScreen() throws Exception {
        main.findViewById(R.id.divUserInfo).performClick();
        UserInfoActivity info = AppRun.next(main, UserInfoActivity.class);
        TextView city = (TextView) info.findViewById(R.id.tvUserCity);
        assertEquals("广东省 广州市 天河区", city.getText().toString());
        info.findViewById(R.id.divUserCity).performClick();
        // Picks the first province, its first city and its second district, which the server
        // stores as district id 2.
        pick(info, 0, 0, 1);
        AppRun.await(() -> city.getText().toString().equals("广东省 广州市 越秀区"));
        assertEquals(2, Tables.number(row("User", 1), "districtId"));
        assertEquals("越秀区", Tables.text(row("User", 1), "districtName"));
    }
}
