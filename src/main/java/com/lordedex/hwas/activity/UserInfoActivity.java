/*
 * Shows the current user's profile, taken from the serialized PageInfoUser and userId in the
 * launching intent's extras, and lets each row be edited. Most rows hand off to another activity
 * through startActivityForResult with their own request code, and onActivityResult writes the
 * returned value into the shared info object before calling showInfo to redraw. An address change
 * is posted to the server first and reaches info only when the reply parses to a positive count.
 * The icon goes through the inherited MediaUploadActivity upload flow and comes back in
 * onMediaUploadFinish. Each applied change calls setModified; logout and a successful unregister
 * instead return action "logout" and finish.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.PageInfoUser;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.MediaUploadListener;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends MediaUploadActivity implements View.OnClickListener, MediaUploadListener {
    private static final String TAG = "UserInfoActivity";

    private Toolbar mToolbar;
    /**
     * Near-white RGB colour for the status bar; its top byte is zero, and the opacity passed to
     * StatusBarUtil comes separately from mAlpha.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;
    /**
     * Stays 0 when the extra is missing; onCreate treats any value of 0 or less as invalid and
     * stops before wiring click listeners.
     */
    private int userId = 0;

    // 传入参数
    private PageInfoUser info;

    private LinearLayout divUserIcon;
    private ImageView ivUserIcon;

    private LinearLayout divUserName;
    private TextView tvUserName;

    private LinearLayout divUserNickName;
    private TextView tvUserNickName;

    private LinearLayout divUserPhone;
    private TextView tvUserPhone;

    private LinearLayout divUserJobNo;
    private TextView tvUserJobNo;

    private LinearLayout divUserCardId;
    private TextView tvUserCardId;

    private LinearLayout divUserCity;
    private ImageView ivPlace;
    private TextView tvUserCity;

    private LinearLayout divLinkWeixin;
    private TextView tvLinkWeixin;

    private LinearLayout divLinkQQ;
    private TextView tvLinkQQ;

    private LinearLayout divLogout;
    private LinearLayout divUnregister;

    private ImageLoader il = null;

    /**
     * Request codes used with startActivityForResult; the switch in onActivityResult routes
     * results by these values, so each must stay distinct.
     */
    private static final int EDIT_USER_NAME = 10201;
    private static final int EDIT_USER_NICK = 10202;
    private static final int EDIT_USER_PHONE = 10203;
    private static final int EDIT_USER_CARDID = 10204;
    private static final int EDIT_USER_CITY = 10205;
    private static final int UNREGISTER_USER = 10301;
    private static final int REQ_PLACE_LOCATION = 10401;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try block. If the intent has no extras, getExtras returns
        // null and getInt throws; the exception is only logged and the screen is left partly
        // built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_info);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            userId = bundle.getInt("userId", 0);
            info = (PageInfoUser) bundle.getSerializable("info");

            // Created before showInfo, which loads the icon through it; onDestroy releases it.
            il = new ImageLoader(activity, 0, 0, false);

            divUserIcon = (LinearLayout) findViewById(R.id.divUserIcon);
            ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);

            divUserName = (LinearLayout) findViewById(R.id.divUserName);
            tvUserName = (TextView) findViewById(R.id.tvUserName);

            divUserNickName = (LinearLayout) findViewById(R.id.divUserNickName);
            tvUserNickName = (TextView) findViewById(R.id.tvUserNickName);

            divUserPhone = (LinearLayout) findViewById(R.id.divUserPhone);
            tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);

            divUserJobNo = (LinearLayout) findViewById(R.id.divUserJobNo);
            tvUserJobNo = (TextView) findViewById(R.id.tvUserJobNo);

            divUserCardId = (LinearLayout) findViewById(R.id.divUserCardId);
            tvUserCardId = (TextView) findViewById(R.id.tvUserCardId);

            ivPlace = (ImageView) findViewById(R.id.ivPlace);
            divUserCity = (LinearLayout) findViewById(R.id.divUserCity);
            tvUserCity = (TextView) findViewById(R.id.tvUserCity);

            divLinkWeixin = (LinearLayout) findViewById(R.id.divLinkWeixin);
            tvLinkWeixin = (TextView) findViewById(R.id.tvLinkWeixin);

            divLinkQQ = (LinearLayout) findViewById(R.id.divLinkQQ);
            tvLinkQQ = (TextView) findViewById(R.id.tvLinkQQ);

            divLogout = (LinearLayout) findViewById(R.id.divLogout);
            divUnregister = (LinearLayout) findViewById(R.id.divUnregister);

            // The views are looked up before this check so the fields are set even on this early
            // return. With no valid user or info, nothing is shown and no row responds to clicks.
            if (userId <= 0 || info == null) {
                return;
            }

            // 头像单击打开相容选择
            divUserIcon.setOnClickListener(this);
            divUserName.setOnClickListener(this);
            divUserNickName.setOnClickListener(this);
            divUserPhone.setOnClickListener(this);
            divUserJobNo.setOnClickListener(this);
            divUserCardId.setOnClickListener(this);
            divUserCity.setOnClickListener(this);
            divLinkWeixin.setOnClickListener(this);
            divLinkQQ.setOnClickListener(this);
            divLogout.setOnClickListener(this);
            divUnregister.setOnClickListener(this);
            ivPlace.setOnClickListener(this);

            // 准备用户图标上传
            mediaUploadParams.setParams(userId, Const.IMG_USER_ICON_ENTITY, Const.IMG_USER_ICON_FIELD, userId);
            // 准备照片裁切
            mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 0, 0, 0, 0);
            // Set after both parameter calls above, so the inherited upload flow has its settings
            // and this activity's onMediaUploadFinish and onMediaUploadError to report to.
            mediaUploadListener = this;

            // First render of the passed-in profile; later edits call showInfo again after
            // updating info.
            showInfo();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // il is still null if onCreate threw before creating it.
            if(il!=null){
                il.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    protected void setStatusBar(){
        // Uses the near-white colour with alpha 0 from the fields, then switches the bar to light
        // mode.
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    public void onClick(View v) {
        try {

            // Text fields go through editUserInfo with their request code and an action string
            // telling UserEditActivity which field to edit. The job-number row only shows a
            // notice, and the WeChat and QQ rows have empty cases, so tapping them does nothing.
            switch (v.getId()) {
                case R.id.divUserIcon:
                    editUserIcon();
                    break;
                case R.id.divUserName:
                    editUserInfo(EDIT_USER_NAME, "editUserName", "修改姓名");
                    break;
                case R.id.divUserNickName:
                    editUserInfo(EDIT_USER_NICK, "editUserNickName", "修改昵称");
                    break;
                case R.id.divUserPhone:
                    editUserInfo(EDIT_USER_PHONE, "editUserPhone", "修改手机号");
                    break;
                case R.id.divUserJobNo:
                    DialogUtils.alert(activity, "学号或工号在平台里维护，APP里不能修改");
                    break;
                case R.id.divUserCardId:
                    editUserInfo(EDIT_USER_CARDID, "editUserCardId", "修改身份证号");
                    break;
                case R.id.divUserCity:
                    editUserAddress();
                    break;
                case R.id.ivPlace:
                    // The result comes back as REQ_PLACE_LOCATION, and onActivityResult only shows
                    // an alert for it.
                    Intent intent = new Intent(activity, LocationActivity.class);
                    startActivityForResult(intent, REQ_PLACE_LOCATION);
                    break;
                case R.id.divLinkWeixin:
                    break;
                case R.id.divLinkQQ:
                    break;
                case R.id.divLogout:
                    reqLogout();
                    break;
                case R.id.divUnregister:
                    reqUnregisterUser();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            // super runs for every result before the filter below, so the inherited class also
            // sees results whose codes are not handled here.
            super.onActivityResult(requestCode, resultCode, data);

            // Cancelled results, results without data and results without extras are all ignored,
            // so info is left unchanged.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                switch (requestCode) {
                    case UNREGISTER_USER:
                        doLogout();
                        break;
                    // Each text edit marks the result modified, stores the returned "result"
                    // string and redraws. A missing key gives null, which setText shows as an
                    // empty row.
                    case EDIT_USER_NAME:
                        setModified();
                        info.setUserName(bundle.getString("result"));
                        showInfo();
                        break;
                    case EDIT_USER_NICK:
                        setModified();
                        info.setUserNickName(bundle.getString("result"));
                        showInfo();
                        break;
                    case EDIT_USER_PHONE:
                        setModified();
                        // The phone row is backed by the login name, so a phone edit replaces the
                        // login name.
                        info.setUserLoginName(bundle.getString("result"));
                        showInfo();
                        break;
                    case EDIT_USER_CARDID:
                        setModified();
                        info.setUserCardId(bundle.getString("result"));
                        showInfo();
                        break;
                    case EDIT_USER_CITY:

                        // The chosen address is not stored yet. submitUserAddress posts the ids
                        // and copies the names into info only after the server confirms. Missing
                        // int extras arrive as 0.
                        submitUserAddress(bundle.getInt("provinceId"), bundle.getString("provinceName")
                                , bundle.getInt("cityId"), bundle.getString("cityName")
                                , bundle.getInt("districtId"), bundle.getString("districtName")
                        );
                        break;
                    case REQ_PLACE_LOCATION:
                        DialogUtils.alert(activity, "定位完成");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any failure in this method, including from the text-edit branches, is reported
            // through the inherited showMediaUploadError under the image-processing title.
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("图片处理失败", ex.getMessage());
        }
    }

    // 上传图片成功
    public void onMediaUploadFinish(String title, String url) {
        try {
            // Stores the new icon URL and stamps the modification time with now. showInfo loads
            // the icon only when both are set, and the new date goes to the loader with it.
            setModified();
            DialogUtils.alert(activity, title);
            info.setUserIcon(url);
            info.setUserLastModified(new Date());
            showInfo();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    // 上传图片失败
    public void onMediaUploadError(String title, String msg) {
        try {
            // Only shows the message; info and the activity result stay unchanged.
            DialogUtils.alert(activity, title, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    // 设置结果
    private void setModified() {
        // Calling it again just replaces the pending result with the same content; doLogout later
        // overwrites it with action "logout".
        Intent intent = new Intent();
        intent.putExtra("action", "modified");
        setResult(RESULT_OK, intent);
    }

    // 显示信息
    private void showInfo(){
        if (info != null) {
            String path = info.getUserIcon();
            Date lastModified = info.getUserLastModified();
            // The icon is fetched only when a path and a modification date both exist. Otherwise
            // ivUserIcon keeps whatever it showed before.
            if (!Utils.isEmpty(path) && lastModified != null) {
                String imageId = Utils.toFileName(path);
                String url = Utils.toUrl(path);
                il.loadUrl(ivUserIcon, imageId, url, lastModified);
            }

            // The text rows are refreshed whether or not the icon branch ran.
            tvUserName.setText(info.getUserName());
            tvUserNickName.setText(info.getUserNickName());
            tvUserPhone.setText(info.getUserLoginName());
            tvUserJobNo.setText(info.getUserJobNo());
            tvUserCardId.setText(info.getUserCardId());
            int provinceId = info.getProvinceId();

            String address = Utils.toAddress(info.getProvinceName(), info.getCityName(), info.getDistrictName(), "", " ","请选择");
            tvUserCity.setText(address);
        }
    }

    private void doLogout(){
        // Shared by confirmed logout and by a successful return from UnregisterActivity, so the
        // caller gets the same "logout" result for both and this screen closes.
        Intent intent = new Intent();
        intent.putExtra("action", "logout");
        setResult(RESULT_OK, intent);
        this.finish();
    }

    // 确认后退出登录
    private void reqLogout() {
        // The confirm callback runs doLogout; the cancel option has no handler here.
        DialogUtils.confirmWithCancel(activity, "确认", "确认退出登录吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    doLogout();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }

    private void editUserIcon(){
        final String[] items = new String[]{"拍照","从相册选择"};//创建item
        DialogUtils.selectAtBottom(activity, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is the index into items: 0 takes a photo, any other index picks from
                    // the album. The chosen label is passed on as the first argument.
                    if (which == 0){
                        capturePicture(items[which], "上传头像照片");
                    } else
                    {
                        selectPicture(items[which], "上传头像照片");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }

    // 编辑用户信息
    private void editUserInfo(int reqCode, String action, String title) {
        // The whole info object, the user id, the field-selecting action and the dialog title are
        // passed. The edited value returns to onActivityResult under reqCode.
        Intent intent = new Intent(activity, UserEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        bundle.putInt("userId", userId);
        bundle.putString("action", action);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivityForResult(intent, reqCode);
    }

    // 编辑地址
    private void editUserAddress() {
        // The address picker's result arrives under EDIT_USER_CITY with province, city and
        // district ids and names.
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("levelId", 3);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_USER_CITY);
    }

    // 注销用户
    private void reqUnregisterUser() {
        // A RESULT_OK reply with extras leads onActivityResult to doLogout.
        Intent intent = new Intent(activity, UnregisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putSerializable("info", info);
        intent.putExtras(bundle);
        startActivityForResult(intent, UNREGISTER_USER);
    }

    // 提交地址
    private void submitUserAddress(final int provinceId, final String provinceName
            , final int cityId, final String cityName
            , final int districtId, final String districtName) {

        // Only the user id and the three region ids are sent. The names are kept in the closure
        // and applied locally after success.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 提交参数
        params.add(new BasicNameValuePair("id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("provinceId", String.valueOf(provinceId)));
        params.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
        params.add(new BasicNameValuePair("districtId", String.valueOf(districtId)));

        HttpUtil.doPost(activity, "", "/hw/userService/changeAddress.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {

                try {
                    // The reply is read as a plain integer count. For example, "1" applies the
                    // address and "0" shows the failure alert. An empty reply stays 0 and also
                    // counts as failure, and non-numeric text throws NumberFormatException, which
                    // the catch below reports.
                    int okCount = 0;
                    if (!Utils.isEmpty(response)) {
                        okCount = Integer.parseInt(response);
                    }

                    // info is updated only after the server confirms, so a failed call leaves the
                    // shown address and the activity result unchanged.
                    if (okCount > 0) {
                        setModified();
                        info.setProvinceId(provinceId);
                        info.setProvinceName(provinceName);
                        info.setCityId(cityId);
                        info.setCityName(cityName);
                        info.setDistrictId(districtId);
                        info.setDistrictName(districtName);
                        showInfo();
                    } else {
                        DialogUtils.alert(activity, "提示", "修改失败");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "修改失败：" + ex.getMessage());
                }
            }

            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                // Errors that Utils.isConnectError flags as connection errors are only logged; any
                // other error is also shown to the user.
                if (!Utils.isConnectError(ex)) {
                    DialogUtils.alert(activity, "服务端错误", "修改失败：" + ex.getMessage());
                }
            }

        });
    }

}
