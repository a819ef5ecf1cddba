/*
 * Shows one user's delivery addresses fetched from the server and lets the user delete an address,
 * mark one as default, or open AddressEditActivity to add or edit one. Every row tap first records
 * selectedIndex and selectedItem, and the delete, default, edit and select handlers all act on
 * that shared selection. Edit results come back through onActivityResult, keyed by the request
 * code, and are merged into the in-memory items list before the adapter is refreshed. In select
 * mode, tapping a row returns that address to the caller as this activity's result instead of
 * managing it.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.AddressInfoAdapter;
import com.lordedex.hwas.entity.UserAddress;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 地址簿
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddressActivity";

    /**
     * Values of the "action" extra: ACTION_SELECT makes a row tap return the address, and
     * ACTION_MANAGE, the default, leaves row taps without effect.
     */
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_MANAGE = "manage";

    /**
     * Passed to startActivityForResult so that onActivityResult can tell an added address from an
     * edited one.
     */
    private static final int REQ_ADD_ADDRESS = 10231;
    private static final int REQ_EDIT_ADDRESS = 10232;

    /**
     * Colour and alpha handed to StatusBarUtil.setColor in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;
    private Toolbar mToolbar;

    private TextView tvActivityTitle;
    private RecyclerView rvItems;
    private Button btnAdd;

    /**
     * Stays 0 unless the intent supplies a positive id, and onCreate only wires up the screen when
     * it is above 0.
     */
    private int userId = 0;
    private String title = "";
    private String action = "";

    private List<UserAddress> items; //列表项
    private AddressInfoAdapter adapter; //适配器

    /**
     * -1 and null mean nothing is selected; both are set on every row tap and cleared by the add
     * button.
     */
    private int selectedIndex = -1;
    private UserAddress selectedItem = null;

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and logged, leaving the screen as far as it got.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_address);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            btnAdd = (Button) findViewById(R.id.btnAdd);

            //当前登录用户Id
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);

            //页面参数
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The intent's userId extra overwrites the value just read from preferences, and is 0
            // when the extra is absent.
            userId = bundle.getInt("userId", 0);
            title = bundle.getString("title", "\u7ba1\u7406\u6536\u8d27\u5730\u5740");
            action = bundle.getString("action", ACTION_MANAGE);

            // With no positive userId, the title, add button and list are never set up, so the
            // screen shows only its layout defaults.
            if (userId > 0) {
                tvActivityTitle.setText(title);
                btnAdd.setOnClickListener(this);
                loadData();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * The adapter exists only after loadData has finished, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) adapter.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnAdd: //添加
                    // Clearing the selection makes showActivity pass only userId, which is how
                    // AddressEditActivity is opened for a new address rather than an existing one.
                    selectedIndex = -1;
                    selectedItem = null;
                    showActivity(REQ_ADD_ADDRESS);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Relies on selectedIndex and selectedItem still pointing at the row whose edit button opened
     * the editor, because the edited address replaces the item at that index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && (requestCode == REQ_ADD_ADDRESS || requestCode == REQ_EDIT_ADDRESS)) {
                    UserAddress item = (UserAddress) bundle.getSerializable("userAddress");
                    if (requestCode == REQ_ADD_ADDRESS) {
                        items.add(item);
                        if (item.getDefaultFlag() == 1) { //默认设置为 是
                        }
                    } else {
                        UserAddress oldItem = selectedItem;
                        boolean oldFlag = oldItem.getDefaultFlag() == 1;
                        boolean newFlag = item.getDefaultFlag() == 1;
                        items.remove(selectedIndex);
                        items.add(selectedIndex, item);
                        if (newFlag && oldFlag != newFlag) {//更改为默认
                        }
                    }
                    //其它地址均取消默认
                    for (UserAddress addr : items) {
                        // When the returned address is the default, every other address with a
                        // different id is cleared, so at most one stays default locally. Example:
                        // ids 1 (default) and 2, edit returns id 2 with flag 1, and id 1 drops to
                        // 0.
                        if (item.getDefaultFlag() == 1 && addr.getId() != item.getId()) addr.setDefaultFlag(0);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Posts the userId and replaces items with the JSON array parsed from the reply. An empty
     * reply keeps the current list, and a null list becomes empty, so showData always receives a
     * list, even after an error.
     */
    private void loadData() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        HttpUtil.doPost(activity, "", "/hw/userAddressService/findByUserId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = (new GsonBuilder()).setDateFormat(Const.DATETIME_FORMAT).create();
                        items = gson.fromJson(response, new TypeToken<List<UserAddress>>(){}.getType());
                    }
                    if (items == null) items = new ArrayList<>();
                    showData();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
            @Override
            public void onError(final Exception ex) {
                LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a" + ex.getMessage(), ex);
                if (items == null) items = new ArrayList<>();
                showData();
                // Only errors that Utils.isConnectError does not flag raise an alert; the others
                // are just logged.
                if (!Utils.isConnectError(ex)) {
                    DialogUtils.alert(activity, "\u670d\u52a1\u7aef\u9519\u8bef", "\u670d\u52a1\u7aef\u9519\u8bef\uff1a" + ex.getMessage());
                }
            }
        });
    }

    /**
     * 显示数据
     */
    private void showData() {
        // Builds a new layout manager and adapter around the current items list. Later changes to
        // that list are shown by notifyDataSetChanged rather than by calling this again.
        try {
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            manager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(manager);
            adapter = new AddressInfoAdapter(activity, R.layout.item_address_info, items);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The position is checked against the list before it is stored, and the
                        // selection is recorded before dispatching on the tapped view's id, so
                        // each handler below reads selectedItem.
                        if (position >= 0 && position < items.size()) {
                            selectedIndex = position;
                            selectedItem = items.get(selectedIndex);
                            switch (view.getId()) {
                                // A tap on the row body does something only in select mode.
                                case R.id.divItem:
                                    if (action.equals(ACTION_SELECT)) { //如果是选择地址
                                        finishSelect();
                                    }
                                    break;
                                case R.id.btnDel:
                                    doDelete();
                                    break;
                                case R.id.rbDefaultFlag:
                                    setDefaultFlag();
                                    break;
                                case R.id.btnEdit:
                                    showActivity(REQ_EDIT_ADDRESS);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Returns the address under the same "userAddress" key that onActivityResult reads from the
     * editor's result.
     */
    private void finishSelect() {
        if (selectedItem != null) {
            final Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("userAddress", selectedItem);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            DialogUtils.alert(activity, "\u8bf7\u5148\u9009\u62e9\u5730\u5740");
        }
    }

    /**
     * The deletion itself runs only from the confirmation dialog's button callback.
     */
    private void doDelete() {
        if (selectedItem != null) {
            DialogUtils.confirmWithCancel(activity, "\u786e\u8ba4", "\u786e\u8ba4\u5220\u9664\u8be5\u5730\u5740\u5417\uff1f", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        deleteItem();
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
        }
    }

    private void deleteItem() {
        if (selectedItem != null) {
            // The id is captured before the request, and the callback removes the row with that
            // id, so tapping another row in the meantime does not change which row is removed.
            final int id = selectedItem.getId();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", String.valueOf(id)));
            HttpUtil.doPost(activity, "", "/hw/userAddressService/del.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        // The reply is read as an integer count. An empty reply counts as 0 and is
                        // shown as a failure, and a non-numeric reply throws, which is caught
                        // below and shown as an error.
                        int res = !Utils.isEmpty(response) ? Integer.parseInt(response) : 0;
                        if (res > 0) {
                            //删除缓存数据
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getId() == id) {
                                    items.remove(i);
                                    break;
                                }
                            }
                            //刷新列表
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.alert(activity, "\u63d0\u793a", "\u5220\u9664\u5730\u5740\u5931\u8d25");
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                        DialogUtils.alert(activity, "\u9519\u8bef", "\u5220\u9664\u5730\u5740\u5931\u8d25\uff1a" + ex.getMessage());
                    }
                }
                @Override
                public void onError(final Exception ex) {
                    LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a" + ex.getMessage(), ex);
                    if (!Utils.isConnectError(ex)) {
                        DialogUtils.alert(activity, "\u670d\u52a1\u7aef\u9519\u8bef", "\u5220\u9664\u5730\u5740\u5931\u8d25\uff1a" + ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends the id with defaultFlag 1 and expects the updated address as JSON. The local flags are
     * then set from the id in the reply, not from selectedItem: for ids 1, 2 and 3 with a reply
     * for id 3, only id 3 ends with flag 1.
     */
    private void setDefaultFlag() {
        if (selectedItem != null) {
            int id = selectedItem.getId();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", String.valueOf(id)));
            params.add(new BasicNameValuePair("defaultFlag", String.valueOf(1)));
            HttpUtil.doPost(activity, "", "/hw/userAddressService/setDefaultFlag.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        UserAddress res = null;
                        if (!Utils.isEmpty(response)) {
                            Gson gson = (new GsonBuilder()).setDateFormat(Const.DATETIME_FORMAT).create();
                            res = gson.fromJson(response, new TypeToken<UserAddress>(){}.getType());
                        }
                        // A reply that is empty or does not parse to an address is treated as a
                        // failure and reported.
                        if (res != null && items != null && items.size() > 0) {
                            int selId = res.getId();
                            for (UserAddress item : items) {
                                if (item.getId() == selId) {
                                    item.setDefaultFlag(1);
                                } else {
                                    item.setDefaultFlag(0);
                                }
                            }
                            //刷新列表
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.alert(activity, "\u63d0\u793a", "\u8bbe\u4e3a\u9ed8\u8ba4\u5931\u8d25");
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                        DialogUtils.alert(activity, "\u9519\u8bef", "\u8bbe\u4e3a\u9ed8\u8ba4\u5931\u8d25");
                    }
                }
                @Override
                public void onError(final Exception ex) {
                    LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a" + ex.getMessage(), ex);
                    // Unlike the other error handlers, this one shows the alert for connection
                    // errors too.
                    DialogUtils.alert(activity, "\u670d\u52a1\u7aef\u9519\u8bef", "\u8bbe\u4e3a\u9ed8\u8ba4\u5931\u8d25");
                }
            });
        }
    }

    /**
     * Sends userId, plus the selected address when there is one, to AddressEditActivity. Its
     * result returns to onActivityResult with the given request code.
     */
    private void showActivity(int requestCode) {
        Intent intent = new Intent(activity, AddressEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        if (selectedItem != null) {
            bundle.putSerializable("userAddress", selectedItem);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
