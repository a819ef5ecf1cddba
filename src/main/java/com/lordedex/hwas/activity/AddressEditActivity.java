/*
 * Lets the user create or edit one delivery address and post it to the server. onCreate reads the
 * current user from shared preferences and from the launching intent, takes the passed UserAddress
 * or builds a blank one, and fills the form through showInfo. Tapping the region row starts
 * AddressSelectActivity for a result, and onActivityResult copies the chosen province, city and
 * district into the held userAddress and refreshes the region label. Saving checks the form, posts
 * the fields, and on a parsed reply hands the saved address back to the caller as the result
 * before finishing.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserAddress;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles clicks for both the region row and the save button itself; both listeners are registered
 * only when a positive user id arrives in the intent.
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddressEditActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in selectCity and matched again in
     * onActivityResult; results under any other code are ignored there.
     */
    private static final int SELECT_CITY = 10234;
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private EditText editName, editPhone, editAddress;
    private LinearLayout divCity;
    private TextView tvCity;
    private CheckBox cbxDefaultFlag;
    private Button btnSave;
    private SharedPreferences pref;
    private int userId;
    private String userName, userPhone;
    /**
     * Address being edited. Region fields are written by onActivityResult, while receiver name,
     * phone, detail text and default flag are read from the form only at save time and never
     * written back into this object.
     */
    private UserAddress userAddress;
    /**
     * Passed as is to StatusBarUtil.setColor in setStatusBar.
     */
    private int mColor = 0x00fdfdfd;
    private int mAlpha = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_address_edit);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle=(TextView)findViewById(R.id.tvActivityTitle);
            editName = (EditText) findViewById(R.id.editName);
            editPhone = (EditText) findViewById(R.id.editPhone);
            divCity = (LinearLayout) findViewById(R.id.divCity);
            tvCity = (TextView) findViewById(R.id.tvCity);
            editAddress = (EditText) findViewById(R.id.editAddress);
            cbxDefaultFlag = (CheckBox) findViewById(R.id.cbxDefaultFlag);
            btnSave = (Button) findViewById(R.id.btnSave);

            userId = 0;
            userName = "";
            userPhone = "";
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // With no stored user these fall back to id 0 and empty strings.
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            userName = pref.getString(Const.KEY_USER_NAME, "");
            userPhone = pref.getString(Const.KEY_LOGIN_NAME, "");
            Bundle extras = getIntent().getExtras();
            // The id from the intent replaces the stored one, with 0 when the key is absent, so
            // the caller must pass userId for the form to become usable.
            userId = extras.getInt("userId", 0);
            userAddress = (UserAddress) extras.getSerializable("userAddress");
            // With a user id of 0 or less, no listeners are set and showInfo is skipped, so the
            // screen stays empty and cannot save.
            if (userId > 0) {
                divCity.setOnClickListener(this);
                btnSave.setOnClickListener(this);

                // No address passed means a new one: id 0, type 1, zero region ids and empty
                // region names. The stored user name and login name are prefilled as receiver and
                // phone.
                if (userAddress == null) {
                    userAddress = new UserAddress();
                    userAddress.setId(0);
                    userAddress.setUserId(userId);
                    userAddress.setUserName(userName);
                    userAddress.setTypeId(1);
                    userAddress.setTypeName("家庭地址");
                    userAddress.setProvinceId(0);
                    userAddress.setProvinceName("");
                    userAddress.setCityId(0);
                    userAddress.setCityName("");
                    userAddress.setDistrictId(0);
                    userAddress.setDistrictName("");
                    userAddress.setAddress("");
                    userAddress.setPostcode("-");
                    userAddress.setLongitude(0D);
                    userAddress.setLatitude(0D);
                    userAddress.setPhone(userPhone);
                    userAddress.setDefaultFlag(0);
                    userAddress.setReceiverName(userName);
                    tvActivityTitle.setText("新增地址");
                }
                else {
                    tvActivityTitle.setText("编辑地址");
                }
                // Fills the form from userAddress in both the new and the edit case.
                showInfo();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Dispatches by view id. Exceptions from selectCity or doSave are logged without the stack
     * trace and then swallowed.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.divCity:
                    selectCity();
                    break;
                case R.id.btnSave:
                    doSave();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Only an OK result with a non-null extras bundle and the SELECT_CITY request code updates the
     * address; a cancelled pick leaves it unchanged. Missing keys read as 0 for ids and null for
     * names.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (requestCode == SELECT_CITY) {
                            int provinceId = bundle.getInt("provinceId");
                            String provinceName = bundle.getString("provinceName");
                            int cityId = bundle.getInt("cityId");
                            String cityName = bundle.getString("cityName");
                            int districtId = bundle.getInt("districtId");
                            String districtName = bundle.getString("districtName");

                            // All three levels are overwritten together, so a pick that stopped
                            // early clears the deeper fields to what the selector sent, which
                            // starts at 0 and empty strings there.
                            userAddress.setProvinceId(provinceId);
                            userAddress.setProvinceName(provinceName);
                            userAddress.setCityId(cityId);
                            userAddress.setCityName(cityName);
                            userAddress.setDistrictId(districtId);
                            userAddress.setDistrictName(districtName);

                            showCity();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Copies receiver name, phone, detail address and region into the views. A default flag of 1
     * checks the box; any other value leaves it unchecked.
     */
    private void showInfo() {
        if (userAddress != null) {
            editName.setText(userAddress.getReceiverName());
            editPhone.setText(userAddress.getPhone());
            editAddress.setText(userAddress.getAddress());
            showCity();
            boolean defaultFlag = userAddress.getDefaultFlag() == 1;
            cbxDefaultFlag.setChecked(defaultFlag);
        }
    }

    private void showCity() {
        // Passes the three region names plus fixed extra arguments to Utils.toAddress and shows
        // the joined text on the region row.
        String address = Utils.toAddress(userAddress.getProvinceName(),
                userAddress.getCityName(),
                userAddress.getDistrictName(),
                "",
                " ",
                "");
        tvCity.setText(address);
    }

    private void selectCity() {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        Bundle bundle = new Bundle();
        // levelId 3 asks the selector to descend to district level before returning; showAll is
        // not sent, so no extra entries are added.
        bundle.putInt("levelId", 3);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_CITY);
    }

    /**
     * Checks run in order receiver, phone, region and detail address, and the first one that is
     * empty shows an alert and stops the save. The region check tests cityName as set by
     * onActivityResult.
     */
    private void doSave() {
        String receiverName = editName.getText().toString();
        if (Utils.isEmpty(receiverName)) {
            DialogUtils.alert(activity, "收货人不能为空");
            return;
        }
        String phone = editPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            DialogUtils.alert(activity, "联系方式不能为空");
            return;
        }
        if (Utils.isEmpty(userAddress.getCityName())) {
            DialogUtils.alert(activity, "所在地区不能为空");
            return;
        }
        String address = editAddress.getText().toString();
        if (Utils.isEmpty(address)) {
            DialogUtils.alert(activity, "详细地址不能为空");
            return;
        }

        // Encodes the checkbox as 1 or 0, the same encoding showInfo reads back.
        int defaultFlag = cbxDefaultFlag.isChecked()? 1: 0;

        // Ids, type, region and postcode come from userAddress, while address, phone, receiver
        // name and flag come from the current form values. For a new address the id goes out as 0.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(userAddress.getId())));
        params.add(new BasicNameValuePair("userId", String.valueOf(userAddress.getUserId())));
        params.add(new BasicNameValuePair("userName", userAddress.getUserName()));
        params.add(new BasicNameValuePair("typeId", String.valueOf(userAddress.getTypeId())));
        params.add(new BasicNameValuePair("typeName", userAddress.getTypeName()));
        params.add(new BasicNameValuePair("provinceId", String.valueOf(userAddress.getProvinceId())));
        params.add(new BasicNameValuePair("provinceName", userAddress.getProvinceName()));
        params.add(new BasicNameValuePair("cityId", String.valueOf(userAddress.getCityId())));
        params.add(new BasicNameValuePair("cityName", userAddress.getCityName()));
        params.add(new BasicNameValuePair("districtId", String.valueOf(userAddress.getDistrictId())));
        params.add(new BasicNameValuePair("districtName", userAddress.getDistrictName()));
        params.add(new BasicNameValuePair("postcode", userAddress.getPostcode()));
        params.add(new BasicNameValuePair("address", address));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("receiverName", receiverName));
        params.add(new BasicNameValuePair("defaultFlag", String.valueOf(defaultFlag)));

        // Posts the fields to the set action; the listener expects the reply to be a UserAddress
        // in JSON.
        HttpUtil.doPost(activity, "", "/hw/userAddressService/set.action", params, new HttpUtilListener() {
            public void onFinish(String response) {
                // This local shadows the field, so the reply never changes the field itself.
                UserAddress userAddress = null;
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userAddress = gson.fromJson(response, new TypeToken<UserAddress>() {
                        }.getType());
                    }

                    // A parsed address is returned to the caller under the key userAddress with
                    // RESULT_OK, and the screen closes. An empty or unparsable reply shows an
                    // alert and keeps the form open for another try.
                    if (userAddress != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userAddress", userAddress);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        DialogUtils.alert(activity, "提示" , "关注失败");
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "关注失败");
                }
            }

            // Transport errors are logged with their exception and shown in an alert; the form
            // stays as it was.
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "关注失败");
            }
        });
    }
}
