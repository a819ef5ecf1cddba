/*
 * Shows one training class's details and lets the user enroll in it. onCreate reads userId,
 * classId, action and a TrainClass from the intent extras and, only when all four are present,
 * wires the click listeners and calls loadData. loadData fetches a fresh class record, which
 * replaces trainClass, and showData then fills the header, price, buttons and lesson list. The
 * enroll button runs doStudent's confirmation and then submitStudent, whose server reply is kept
 * in tcs. A REQ_PAY result later drives payResult, which updates tcs and trainClass locally and
 * flags the result for the calling screen.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainLessonAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainClassStudent;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainStudentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TrainStudentActivity";

    /**
     * Request code passed to startActivityForResult in doPay and checked in onActivityResult; only
     * a result carrying this code reaches payResult.
     */
    private static final int REQ_PAY = 10104;

    private Toolbar mToolbar;

    /**
     * Both values go unchanged to StatusBarUtil.setColor in setStatusBar; no shown code assigns
     * them afterwards.
     */
    private int mColor = 0;
    private int mAlpha = 0;

    private int userId = 0;
    private int classId = 0;
    /**
     * The value "train_pay" switches showData and doStudent into the payment wording and layout;
     * any other non-empty value means enrollment.
     */
    private String action = "";
    /**
     * Default fee label; showData overwrites it only when the fee is above zero, and doStudent
     * passes it to the confirmation dialog.
     */
    private String bizFeeStr = "免费";

    /**
     * Starts as the copy passed in the intent and is replaced by the server copy in loadData when
     * that parses to a non-null object.
     */
    private TrainClass trainClass = null;
    private List<TrainClassLesson> lessons;

    private ImageView ivIcon;
    private TextView tvMoreHtml;
    private TextView tvTitle;
    private TextView tvTypeName;
    private TextView tvTeacherName;
    private TextView tvStudentCount;
    private TextView tvLessonInfo;
    private TextView tvPrice;

    private Button btnStudent, btnPay;
    private TextView tvTips;

    private RecyclerView rvItems;

    private TrainLessonAdapter trainLessonAdapter;

    private ImageLoader il = null;

    /**
     * Set from the enrollment reply in submitStudent; doPay and payResult do nothing while it is
     * null.
     */
    private TrainClassStudent tcs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_student);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            // Created before the views are bound so showData can load the icon; onDestroy releases
            // it with clearEx.
            il = new ImageLoader(activity,0,0,false);

            ivIcon = (ImageView) findViewById(R.id.ivIcon);
            tvMoreHtml = (TextView) findViewById(R.id.tvMoreHtml);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTypeName = (TextView) findViewById(R.id.tvTypeName);
            tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvStudentCount = (TextView) findViewById(R.id.tvStudentCount);
            tvLessonInfo = (TextView) findViewById(R.id.tvLessonInfo);;
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            btnStudent = (Button) findViewById(R.id.btnStudent);
            btnPay = (Button) findViewById(R.id.btnPay);
            tvTips = (TextView) findViewById(R.id.tvTips);
            // All three stay hidden until showData decides which one fits the class state, so a
            // failed load leaves no action available.
            btnStudent.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            tvTips.setVisibility(View.GONE);

            // If the intent has no extras, b is null and the next line throws; the catch at the
            // end only logs it, leaving an empty screen.
            Bundle b = getIntent().getExtras();
            userId = b.getInt("userId", 0);
            classId = b.getInt("classId", 0);
            action = b.getString("action", "");
            trainClass = (TrainClass) b.getSerializable("trainClass");

            // Without all four values no listeners are set and nothing is loaded, so the screen
            // only shows its layout.
            if(userId>0 && classId>0 && trainClass!=null && !Utils.isEmpty(action)) {
                btnStudent.setOnClickListener(this);
                btnPay.setOnClickListener(this);

                tvMoreHtml.setOnClickListener(this);
                ivIcon.setOnClickListener(this);
                tvTitle.setOnClickListener(this);
                tvTypeName.setOnClickListener(this);
                tvTeacherName.setOnClickListener(this);

                loadData();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // The image loader and the lesson adapter are released only if they were created; the
        // adapter exists only after showData ran.
        super.onDestroy();
        try {
            if(il!=null)
                il.clearEx();
            if(trainLessonAdapter!=null)
                trainLessonAdapter.clearEx();
        }catch (Exception e){
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setDarkMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            int htmlId = 0;
            String name = "";
            String dialogTitle = "";
            String msg = "";

            switch (v.getId()) {
                case R.id.btnStudent:
                // Both buttons lead to the same confirmation and enrollment request, even in
                // payment mode.
                case R.id.btnPay:
                    doStudent();
                    break;
                case R.id.tvMoreHtml:
                case R.id.ivIcon:
                case R.id.tvTitle:
                    // A positive html id opens the web intro page; zero or a negative id falls
                    // back to an alert built from the name and, when present, the description.
                    htmlId = trainClass.getHtmlId();
                    if(htmlId>0) {
                        name = "培训班介绍";
                        Utils.showWebUrlActivity(activity, userId, name, htmlId);
                    }else{
                        dialogTitle = "课程详情";
                        name = trainClass.getName();
                        String descript = trainClass.getDescription();
                        msg = "课程名称："+name;
                        if(!Utils.isEmpty(descript))
                            msg += "\n课程描述："+descript;
                        DialogUtils.alert(activity, dialogTitle, msg);
                    }
                    break;
                case R.id.tvTeacherName:
                    // The id is shown in an alert first, and the web page opens only when the id
                    // is positive.
                    htmlId = trainClass.getHostOrgHtmlId();
                    DialogUtils.alert(activity, "teacherHtmlId="+htmlId);
                    if(htmlId>0) {
                        name = "老师介绍";
                        Utils.showWebUrlActivity(activity, userId, name, htmlId);
                    }
                    break;
                case R.id.tvTypeName:
                    htmlId = trainClass.getHostOrgHtmlId();
                    DialogUtils.alert(activity, "hostOrgHtmlId="+htmlId);
                    if(htmlId>0) {
                        name = "主办者介绍";
                        Utils.showWebUrlActivity(activity, userId, name, htmlId);
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed payment screen returns a code other than RESULT_OK and leaves tcs
        // and the buttons as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_PAY) {
                try {
                    payResult();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Lets the caller know the class changed so it can refresh; payResult is the only caller.
     */
    private void setModified(){
        Intent it = new Intent();
        it.putExtra("action", "modified");
        setResult(RESULT_OK, it);
    }

    private void loadData(){
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        // Posts only classId; the reply replaces trainClass and triggers showData on the UI
        // callback.
        HttpUtil.doPost(activity, "", "/hw/trainClassService/getWithNameAndStudentCountLessons.action", nvps, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {
                try {
                    // An empty reply skips showData, so the buttons stay hidden and the header
                    // fields stay blank.
                    if (!Utils.isEmpty(result)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        TrainClass m = gson.fromJson(result, new TypeToken<TrainClass>(){}.getType());
                        // A null parse keeps the intent's trainClass, and showData still renders
                        // that copy.
                        if(m!=null){
                            trainClass = m;
                        }

                        showData();
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showData(){
        if(trainClass!=null){
            // Payment mode shows only the tip text. Otherwise enrollment is offered only while
            // seats remain: a maximum of 30 with 29 students shows the button, and 30 with 30
            // shows the full tip.
            if(action.equals("train_pay")){
                tvTips.setText("请到现场进行缴费");
                btnStudent.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
            }else {
                btnPay.setVisibility(View.GONE);

                if (trainClass.getStudentMaxCount() > trainClass.getStudentCount()) {
                    tvTips.setVisibility(View.GONE);
                    btnStudent.setVisibility(View.VISIBLE);
                } else {
                    btnStudent.setVisibility(View.GONE);
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText("已报满");
                }
            }

            String name = trainClass.getName();
            tvTitle.setText(name);
            String typeName = trainClass.getTypeName();
            String hostOrgName = trainClass.getHostOrgName();
            String hostAddress = trainClass.getHostAddress();
            String teacherName = trainClass.getTeacherName();
            if(Utils.isEmpty(teacherName))
                teacherName = "平台";
            // The host organisation name and, when set, the address on a second line share one
            // text view, while the teacher name and type name share another.
            String hostOrg = hostOrgName;
            if(!Utils.isEmpty(hostAddress))
                hostOrg += "\r\n"+hostAddress;
            tvTypeName.setText(hostOrg);
            tvTeacherName.setText(teacherName + " " + typeName);

            BigDecimal bd = trainClass.getFeeValue();
            // Only a positive fee replaces the default label, rounded to two places with HALF_UP:
            // 12.345 becomes "12.35" between the currency sign and the unit.
            if(bd.doubleValue()>0){
                bizFeeStr = "¥"+bd.setScale(2, RoundingMode.HALF_UP).toString()+"元";
            }
            tvPrice.setText(bizFeeStr);
            tvStudentCount.setText(trainClass.getStudentCount()+"人");

            lessons = trainClass.getLessons();
            // A missing lesson list becomes an empty one, so the count reads zero and the adapter
            // never gets null.
            if(lessons==null)
                lessons = new ArrayList<>();
            tvLessonInfo.setText("共"+lessons.size()+"节课次");

            String icon = trainClass.getIcon();
            Date lastModified = trainClass.getLastModified();
            // The remote icon needs both a path and a modification date for caching; if either is
            // missing, the bundled default face resource is shown.
            if(!Utils.isEmpty(icon) && lastModified!=null){
                String fileName = Utils.toFileName(icon);
                String iconUrl = Utils.toUrl(icon);
                il.loadUrl(ivIcon, fileName, iconUrl, lastModified);
            }else{
                il.loadRes(ivIcon, "train_class_face04");
            }

            // The list is built after the data arrives because the adapter takes the lessons list
            // in its constructor.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(linearLayoutManager);
            trainLessonAdapter = new TrainLessonAdapter(activity, R.layout.item_train_lesson, lessons);
            rvItems.setAdapter(trainLessonAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        }
    }

    private void doStudent(){
        String title = "确认";
        String message = "确定报名该培训班吗？";
        // Only the question changes with the action; the title and the fee shown in the dialog
        // stay the same.
        if(action.equals("train_pay"))
            message = "确定支付该培训班吗？";
        // Only the confirm listener is given, so cancelling sends nothing to the server.
        DialogUtils.confirmWithFocusAndCancel(activity, title, message, bizFeeStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    submitStudent();

                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void submitStudent(){
        // The class's least-correct count is sent as requestCorrectCount. lessonId is fixed at 0
        // and stateId at 1 for a whole-class enrollment.
        final int requestCorrectCount = trainClass.getLeastCorrectCount();
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        nvps.add(new BasicNameValuePair("lessonId", "0"));
        nvps.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nvps.add(new BasicNameValuePair("stateId", "1"));
        nvps.add(new BasicNameValuePair("requestCorrectCount", String.valueOf(requestCorrectCount)));
        HttpUtil.doPost(activity, "报名中", "/hw/trainClassStudentService/set.action", nvps, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {
                try {
                    // Stays false when the reply is empty or parses to null, and either case shows
                    // the failure alert.
                    boolean has = false;
                    if (!Utils.isEmpty(result)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        tcs = gson.fromJson(result, new TypeToken<TrainClassStudent>(){}.getType());
                        if (tcs!=null) {
                            has = true;
                            // On success both buttons are hidden and the tip shows
                            // enrolled-awaiting-payment; no payment screen is opened from here.
                            tvTips.setText("已报名，待缴费");
                            btnStudent.setVisibility(View.GONE);
                            btnPay.setVisibility(View.GONE);
                            tvTips.setVisibility(View.VISIBLE);

                        }
                    }
                    if(has==false){
                        DialogUtils.alert(activity, "报名失败");
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "报名出错");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "报名失败");
            }
        });
    }

    private void doPay(){
        if(tcs!=null){
            // Modes 1 and 2 keep their own label, and the mode value itself is rewritten to 3 for
            // the fallback so PayActivity receives a consistent id and name.
            int mode = tcs.getPayModeId();
            String modeName;
            if(mode==1)
                modeName = "钱包支付";
            else if(mode==2)
                modeName = "支付宝";
            else {
                // any other mode falls back to WeChat pay
                mode = 3;
                modeName = "微信支付";
            }

            // Everything the payment screen needs comes from tcs and userId; its outcome returns
            // through onActivityResult under REQ_PAY.
            Intent it = new Intent(activity, PayActivity.class);
            Bundle b = new Bundle();
            b.putInt("userId",userId);
            b.putInt("payModeId", mode);
            b.putString("payModeName",modeName);
            b.putString("bizType", "培训班报名");
            b.putString("bizTbl", "TrainClassStudent");
            b.putInt("bizId", tcs.getId());
            b.putString("bizNo", tcs.getJoinNo());
            // The fee from the enrollment reply is sent as a double, not the class fee shown in
            // tvPrice.
            b.putDouble("bizFee", tcs.getJoinFee().doubleValue());
            b.putString("payTransactionId", tcs.getPayTransactionId());

            it.putExtras(b);
            startActivityForResult(it, REQ_PAY);
        }
    }

    private void payResult(){
        // Both objects are needed because the student id and state are copied from tcs into
        // trainClass.
        if(trainClass!=null && tcs!=null) {
            // State 2 with the paid label is set only on the local objects; no request is sent
            // here.
            tcs.setStateId(2);
            tcs.setStateName("已缴费");
            trainClass.setMyStudentId(tcs.getId());
            trainClass.setMyStudentStateId(tcs.getStateId());

            btnPay.setVisibility(View.GONE);
            btnStudent.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText("已报名，已支付");

            // The count is raised by one locally so the label matches, for example 12 becomes
            // "13人", and setModified then marks the result as changed for the caller.
            trainClass.setStudentCount(trainClass.getStudentCount()+1);
            tvStudentCount.setText(trainClass.getStudentCount()+"人");

            setModified();
        }
    }
}
