/*
 * Shows one activity's details and lets the user join it. onCreate reads userId, activityId and a
 * serialized Activity from the intent. When all three are present, loadData posts to the server
 * for the full record, replaces act with the parsed reply, and showData fills in the text, badges,
 * images and datum list. showAction picks between the join button and a tip overlay: any existing
 * member shows "已报名", stateId 4 shows "已结束", and otherwise the button is shown. Joining opens
 * ActJoinActivity for a result; the member it returns is appended to act's members and showAction
 * runs again, which now hides the button.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Activity;
import com.lordedex.hwas.entity.ActivityDatum;
import com.lordedex.hwas.entity.ActivityMember;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 活动查看
 * 
 */
public class ActViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActViewActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;

    // 头部
    private FrameLayout divPortrait;
    private ImageView ivPortrait;
    private ImageView ivBadgeClose;
    private ImageView ivBadgeOpen;

    // 内容
    private TextView tvTitle;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivIcon; // 小图
    private LinearLayout divDatums; // 内容图片区域

    // 底部
    private Button btnJoin; // 报名按钮
    private TextView tvTips; // 提示信息,报名按钮蒙盖层

    // 状态
    private static final int REQ_JOIN_ACT = 10233;
    private int mColor = 0x00fdfdfd;
    private int mAlpha = 0;

    // 参数
    private int userId = 0;
    private int activityId = 0;
    private Activity act = null; // 活动记录

    // 图片装载器
    private ImageLoader il = null;

    // 文字样式
    private int txSize = 18;
    private int txColorBlack = Color.BLACK;
    private int txColorGray = Color.GRAY;
    private int txColorRed = Color.RED;

    // 参数
    private int lpw = LayoutParams.WRAP_CONTENT;
    private int lpm = LayoutParams.MATCH_PARENT;
    private int tm = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // 设置内容页面
            setContentView(R.layout.activity_act_view);

            // 设置工具栏
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            divPortrait = (FrameLayout) findViewById(R.id.divPortrait);
            ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
            ivBadgeClose = (ImageView) findViewById(R.id.ivBadgeClose);
            ivBadgeOpen = (ImageView) findViewById(R.id.ivBadgeOpen);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvTime = (TextView) findViewById(R.id.tvTime);
            tvContent = (TextView) findViewById(R.id.tvContent);
            ivIcon = (ImageView) findViewById(R.id.ivIcon);
            divDatums = (LinearLayout) findViewById(R.id.divDatums);
            btnJoin = (Button) findViewById(R.id.btnJoin);
            tvTips = (TextView) findViewById(R.id.tvTips);

            // 图片装载器
            il = new ImageLoader(this, 0, 0, false);

            // 文字样式
            txColorBlack = ContextCompat.getColor(this, R.color.tx_black);
            txColorGray = ContextCompat.getColor(this, R.color.tx_gray);
            txColorRed = ContextCompat.getColor(this, R.color.tx_red);
            // Converts a 10dp margin to pixels; for example, a density of 3.0 gives tm = 30.
            tm = (int) (10 * DisplayUtils.getScreenDensity(this));

            // 获取相关参数
            Bundle bundle = getIntent().getExtras();
            this.userId = bundle.getInt("userId", 0);
            this.activityId = bundle.getInt("activityId", 0);
            // act must be non-null for loading to start; loadData sends act.getId() rather than
            // the activityId extra.
            this.act = (Activity) bundle.getSerializable("act");

            if (userId > 0 && activityId > 0 && act != null) {
                btnJoin.setOnClickListener(this);

                // 加载并显示活动数据
                loadData();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // il is still null if onCreate failed before creating it.
            if (il != null)
                il.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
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
                case R.id.btnJoin:
                    doJoin();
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
                        if (requestCode == REQ_JOIN_ACT) {
                            ActivityMember member = (ActivityMember) bundle.getSerializable("member");

                            // Creates the list when it is absent so the add works. After this, the
                            // list is non-empty, so showAction switches to the signed-up tip.
                            List<ActivityMember> members = act.getMembers();
                            if (members == null) {
                                members = new ArrayList<ActivityMember>();
                                act.setMembers(members);
                            }
                            members.add(member);

                            // 更新显示
                            showAction();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    // 加载活动数据
    private void loadData() {
        // 设置参数
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // The activity id sent is taken from the intent's act object.
        data.add(new BasicNameValuePair("activityId", String.valueOf(act.getId())));

        String url = "/hw/activityService/getWithNameAndChildren.action";
        if (!Utils.isEmpty(url)) {
            HttpUtil.doPost(activity, "", url, data, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    Activity temp = null;
                    try {
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            temp = gson.fromJson(response, new TypeToken<Activity>() {
                            }.getType());
                            // A null parse result keeps the intent's act, and showData still draws
                            // it. An empty response skips showData entirely, so the views stay
                            // blank.
                            if (temp != null) {
                                act = temp;
                            }
                            showData();
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Server errors are only logged; no dialog is shown and the screen keeps its
                    // empty views.
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                }
            });
        }
    }

    // 显示操作选项
    private void showAction() {
        // The signed-up check runs before the ended check, so a user who joined an activity with
        // stateId 4 sees "已报名" rather than "已结束".
        List<ActivityMember> members = act.getMembers();
        if (members != null && members.size() > 0) {
            btnJoin.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setBackgroundColor(txColorRed);
            tvTips.setText("已报名");
        } else if (act.getStateId() == 4) {
            btnJoin.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setBackgroundColor(txColorGray);
            tvTips.setText("已结束");
        } else {
            tvTips.setVisibility(View.GONE);
            btnJoin.setVisibility(View.VISIBLE);
        }
    }

    // 显示活动数据
    private void showData() {
        if (act != null) {
            tvTitle.setText(act.getTitle());

            tvContent.setText(act.getContent());

            tvAddress.setText("地点：" + act.getAddress());

            // 显示时间
            String temp = Utils.formatDateTime(act.getBeginTime());
            tvTime.setText("时间：" + temp);

            // 徽章
            if (act.getStateId() == 4) {
                ivBadgeOpen.setVisibility(View.GONE);
                ivBadgeClose.setVisibility(View.VISIBLE);
            } else {
                ivBadgeClose.setVisibility(View.GONE);
                ivBadgeOpen.setVisibility(View.VISIBLE);
            }

            // 显示操作状态
            showAction();

            // 活动数据图片的最后修改时间
            Date lastModified = act.getLastModified();

            // 人物
            String portrait = act.getPortrait();
            if (!Utils.isEmpty(portrait) && lastModified != null) {
                // The same stored path is turned into a file name and a URL, and both are handed
                // to the loader together with the timestamp.
                String fileName = Utils.toFileName(portrait);
                String url = Utils.toUrl(portrait);

                divPortrait.setVisibility(View.VISIBLE);
                il.loadUrl(ivPortrait, fileName, url, lastModified);
            } else {
                divPortrait.setVisibility(View.GONE);
            }

            // 小图
            String icon = act.getIcon();
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String fileName = Utils.toFileName(icon);
                String url = Utils.toUrl(icon);

                ivIcon.setVisibility(View.VISIBLE);
                il.loadUrl(ivIcon, fileName, url, lastModified);
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            // 在内容区，显示图和内容共用一个面板
            List<ActivityDatum> datums = act.getDatums();
            // For each datum that has both content and a lastModified, a centred caption is
            // appended, followed by an image below it. Both are full width with a top margin of
            // tm, and datums missing either value add nothing. Views are appended to divDatums
            // without clearing it first.
            if (datums != null && datums.size() > 0) {
                for (ActivityDatum datum : datums) {
                    String content = datum.getContent();
                    Date lastModified2 = datum.getLastModified();
                    if (!Utils.isEmpty(content) && lastModified2 != null) {
                        String fileName = Utils.toFileName(content);
                        String url = Utils.toUrl(content);

                        TextView tvName = new TextView(activity);
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(lpm, lpw);
                        lp1.setMargins(0, tm, 0, 0);
                        tvName.setLayoutParams(lp1);
                        tvName.setGravity(Gravity.CENTER);
                        tvName.setText(datum.getName());
                        tvName.setTextColor(txColorBlack);
                        tvName.setTextSize(txSize);
                        divDatums.addView(tvName);

                        ImageView iv = new ImageView(activity);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(lpm, lpw);
                        lp2.setMargins(0, tm, 0, 0);
                        iv.setLayoutParams(lp2);
                        // CENTER with adjustViewBounds lets the view's height follow the loaded
                        // image instead of stretching it.
                        iv.setScaleType(ImageView.ScaleType.CENTER);
                        iv.setAdjustViewBounds(true);
                        il.loadUrl(iv, fileName, url, lastModified2);
                        divDatums.addView(iv);
                    }
                }
            }
        }
    }

    // 执行参加操作
    public void doJoin() {
        // Only the two ids are passed on; the joined member comes back through onActivityResult
        // under REQ_JOIN_ACT.
        Intent intent = new Intent(activity, ActJoinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("activityId", activityId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_JOIN_ACT);
    }

}
