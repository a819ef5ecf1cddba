/*
 * Collects a sign-up form for one activity and posts it to the server as an ActivityMember record.
 * onCreate reads the stored user from the default shared preferences and then takes userId and
 * activityId from the launching intent. Only when both ids are positive does it wire the click
 * handlers and build the member object. The sex dialog, the address picker result and the server
 * reply all write into that member. doSubmit checks the fields and posts them; a parsed reply
 * swaps the form panel for the result panel, and closing hands the member back to the caller with
 * RESULT_OK.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ActivityMember;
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
 *
 * 活动关注表单
 *
 */
public class ActJoinActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = ActJoinActivity.class.getSimpleName();

  /**
   * Request code that selectCity starts the address picker with; onActivityResult only reads the
   * address fields when the reply carries this code.
   */
  private static final int SELECT_CITY = 10234;
  private Toolbar mToolbar;
  private TextView tvActivityTitle;
  private LinearLayout divJoinInfo;
  private EditText editName;
  private LinearLayout divSex;
  private TextView tvSex;
  private EditText editAge;
  private LinearLayout divCity;
  private TextView tvCity;
  private EditText editPhone;
  private Button btnSubmit;
  private LinearLayout divJoinResult;
  private Button btnClose;

  /**
   * Colour and alpha are passed unchanged to StatusBarUtil in setStatusBar; the top byte 0x00
   * makes the colour fully transparent.
   */
  private int mColor = 0x00fdfdfd;
  private int mAlpha = 0;

  // 参数
  private int userId = 0;
  private String userName = "";
  private String userPhone = "";
  private int activityId = 0;

  // 数据
  private ActivityMember member;

  /**
   * Options shown in the bottom dialog; the index the dialog reports selects the string stored on
   * member and shown in tvSex.
   */
  private String[] sexes = new String[] {"男", "女"};

  private SharedPreferences pref;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);

      // 设置内容页面
      setContentView(R.layout.activity_act_join);

      // 设置工具栏
      mToolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(mToolbar);

      tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
      divJoinInfo = (LinearLayout) findViewById(R.id.divJoinInfo);
      editName = (EditText) findViewById(R.id.editName);
      divSex = (LinearLayout) findViewById(R.id.divSex);
      tvSex = (TextView) findViewById(R.id.tvSex);
      editAge = (EditText) findViewById(R.id.editAge);
      divCity = (LinearLayout) findViewById(R.id.divCity);
      tvCity = (TextView) findViewById(R.id.tvCity);
      editPhone = (EditText) findViewById(R.id.editPhone);
      btnSubmit = (Button) findViewById(R.id.btnSubmit);
      divJoinResult = (LinearLayout) findViewById(R.id.divJoinResult);
      btnClose = (Button) findViewById(R.id.btnClose);

      // 读取用户
      pref = PreferenceManager.getDefaultSharedPreferences(activity);
      userId = pref.getInt(Const.KEY_USER_ID, 0);
      userName = pref.getString(Const.KEY_USER_NAME, "");
      userPhone = pref.getString(Const.KEY_LOGIN_NAME, "");

      // 获取相关参数
      Bundle bundle = getIntent().getExtras();
      // Overwrites the userId read from preferences just above, so the intent extra decides it. A
      // missing extra gives 0 and leaves the form without listeners. If the intent has no extras
      // at all, bundle is null, getInt throws, and the catch below only logs it.
      this.userId = bundle.getInt("userId", 0);
      this.activityId = bundle.getInt("activityId", 0);

      if (userId > 0 && activityId > 0) {
        divSex.setOnClickListener(this);
        divCity.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // member is created only on this path, and the click handlers that use it are attached
        // only on this path too, so none of them runs while it is null.
        member = new ActivityMember();
        member.setId(0);
        member.setUserId(userId);
        member.setActivityId(activityId);
        // Role id and name are both sent in doSubmit.
        member.setRoleTypeId(2); // 参与者
        member.setRoleTypeName("参与者");

        // The phone field is pre-filled only when a stored user name exists, even though the phone
        // comes from a different key.
        if (!Utils.isEmpty(userName)) {
          editName.setText(userName);
          editPhone.setText(userPhone);
        }
      }
    } catch (Exception ex) {
      // Any setup failure is only logged; the screen stays open but may be inert.
      LogUtil.log(TAG, ex.getMessage(), ex);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // 改变状态栏的颜色
  @Override
  protected void setStatusBar() {
    StatusBarUtil.setColor(activity, mColor, mAlpha);
    StatusBarUtil.setLightMode(activity);
  }

  @Override
  public void onClick(View v) {
    try {
      switch (v.getId()) {
        case R.id.divSex:
          selectSex();
          break;
        case R.id.divCity:
          selectCity();
          break;
        case R.id.btnSubmit:
          doSubmit();
          break;
        case R.id.btnClose:
          doClose();
          break;
      }
    } catch (Exception ex) {
      LogUtil.log(TAG, ex.getMessage());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK) { // 当点击系统返回按钮时，resultCode为0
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

              // Stores both ids and names on member. doSubmit sends all six fields and only tests
              // the city name for emptiness.
              member.setProvinceId(provinceId);
              member.setProvinceName(provinceName);
              member.setCityId(cityId);
              member.setCityName(cityName);
              member.setDistrictId(districtId);
              member.setDistrictName(districtName);

              String address = Utils.toAddress(provinceName, cityName, districtName, "", " ", "请选择");
              tvCity.setText(address);
            }
          }
        }
      }
    } catch (Exception ex) {
      LogUtil.log(TAG, ex.getMessage());
    }
  }

  private void selectSex() {
    DialogUtils.selectAtBottom(activity, sexes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          // Ignores any index outside the two options, such as a negative value.
          if (which >= 0 && which < sexes.length) {
            String temp = sexes[which];
            member.setSex(temp);
            tvSex.setText(temp);
          }
        } catch (Exception ex) {
          LogUtil.log(TAG, ex.getMessage());
        }
      }
    });
  }

  private void selectCity() {
    Intent intent = new Intent(activity, AddressSelectActivity.class);
    Bundle bundle = new Bundle();
    // The result handler expects provinceId/Name, cityId/Name and districtId/Name in the returned
    // extras.
    bundle.putInt("levelId", 3);
    intent.putExtras(bundle);
    startActivityForResult(intent, SELECT_CITY);
  }

  /**
   * Checks name, sex, age, city and phone in that order and stops at the first empty one with an
   * alert. Sex and city are read from member, not from the views, so they count only once chosen
   * through the dialog or the picker. Age is sent as the raw text.
   */
  private void doSubmit() {
    String name = editName.getText().toString();
    if (Utils.isEmpty(name)) {
      DialogUtils.alert(activity, "姓名不能为空");
      return;
    }

    String sex = member.getSex();
    if (Utils.isEmpty(sex)) {
      DialogUtils.alert(activity, "性别不能为空");
      return;
    }

    String age = editAge.getText().toString();
    if (Utils.isEmpty(age)) {
      DialogUtils.alert(activity, "年龄不能为空");
      return;
    }

    // 城市
    String cityName = member.getCityName();
    if (Utils.isEmpty(cityName)) {
      DialogUtils.alert(activity, "城市不能为空");
      return;
    }

    String phone = editPhone.getText().toString();
    if (Utils.isEmpty(phone)) {
      DialogUtils.alert(activity, "；联系方式不能为空");
      return;
    }

    // 设置参数
    List<NameValuePair> data = new ArrayList<NameValuePair>();
    // The id is always sent as "0", and the two ids come from the fields, not from member.
    data.add(new BasicNameValuePair("id", "0"));
    data.add(new BasicNameValuePair("userId", String.valueOf(userId)));
    data.add(new BasicNameValuePair("activityId", String.valueOf(activityId)));
    data.add(new BasicNameValuePair("roleTypeId", String.valueOf(member.getRoleTypeId())));
    data.add(new BasicNameValuePair("roleTypeName", member.getRoleTypeName()));
    data.add(new BasicNameValuePair("name", name));
    data.add(new BasicNameValuePair("sex", sex));
    data.add(new BasicNameValuePair("age", age));
    data.add(new BasicNameValuePair("phone", phone));
    data.add(new BasicNameValuePair("provinceId", String.valueOf(member.getProvinceId())));
    data.add(new BasicNameValuePair("provinceName", member.getProvinceName()));
    data.add(new BasicNameValuePair("cityId", String.valueOf(member.getCityId())));
    data.add(new BasicNameValuePair("cityName", member.getCityName()));
    data.add(new BasicNameValuePair("districtId", String.valueOf(member.getDistrictId())));
    data.add(new BasicNameValuePair("districtName", member.getDistrictName()));

    // The reply arrives through the listener, so the form stays as it is until onFinish or onError
    // runs.
    HttpUtil.doPost(activity, "", "/hw/activityMemberService/set.action", data, new HttpUtilListener() {
      @Override
      public void onFinish(String response) {
        ActivityMember temp = null;
        try {
          if (!Utils.isEmpty(response)) {
            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
            temp = gson.fromJson(response, new TypeToken<ActivityMember>(){}.getType());
          }
          if (temp != null) {
            // Replaces the local member with the server's copy, which doClose then returns to the
            // caller.
            member = temp;
            divJoinInfo.setVisibility(View.GONE);
            divJoinResult.setVisibility(View.VISIBLE);
          } else {
            // An empty reply, or one that parses to null, leaves the form visible so the user can
            // submit again.
            DialogUtils.alert(activity, "提示", "关注失败");
          }
        } catch (Exception ex) {
          LogUtil.log(TAG, ex.getMessage(), ex);
          DialogUtils.alert(activity, "错误", "关注失败");
        }
      }

      @Override
      public void onError(Exception e) {
        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
        DialogUtils.alert(activity, "服务端错误", "关注失败");
      }
    });
  }

  /**
   * Returns member under the key "member", which ActViewActivity reads when handling REQ_JOIN_ACT.
   */
  private void doClose() {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putSerializable("member", member);
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    finish();
  }
}
