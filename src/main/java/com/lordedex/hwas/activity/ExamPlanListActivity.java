/*
 * Lists the exam plans a user can book and that user's exam results for one organization, using
 * two toggle buttons that share a single RecyclerView. onCreate reads the user id and root
 * organization from the launching intent, builds a name list of child organizations for a bottom
 * selection dialog, and opens the plan tab. Each tab switch or organization change goes through
 * loadData, which posts orgId and userId to a server endpoint, parses the JSON reply with Gson and
 * installs a fresh adapter. Booking a plan first checks profile values kept in the default
 * SharedPreferences and asks for confirmation. It then posts the registration and, on success,
 * moves to the results tab.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ExamPlanAdapter;
import com.lordedex.hwas.adapter.ExamResultAdapter;
import com.lordedex.hwas.entity.ExamPlan;
import com.lordedex.hwas.entity.ExamResult;
import com.lordedex.hwas.entity.Organization;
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
 * The activity is the click listener for both toggle buttons and the organization selector, so
 * onClick routes every tap by view id.
 */
public class ExamPlanListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ExamPlanListActivity";

    private Toolbar mToolbar;
    /**
     * Status bar color and alpha, passed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private SharedPreferences pref;

    /**
     * Organization whose data is loaded. Every request sends it, and selectOrg replaces it
     * together with orgName.
     */
    private int orgId = 1;
    private String orgName = "平台";

    //下级组织机构名数组
    private String[] orgNames;
    //下级组织机构对象数组
    private List<Organization> orgs;

    private TextView tvActivityTitle;
    private FrameLayout divSelectOrg;
    private ToggleButton btnExamPlanState20;
    private ToggleButton btnExamPlanState21;
    private RecyclerView rvItems;

    private ExamPlanAdapter planAdapter;
    private ExamResultAdapter resultAdapter;

    /**
     * Stays 0 when the intent carries no positive userId. In that case onCreate never calls
     * toggleType, so nothing is requested and the list stays empty.
     */
    private int userId = 0;
    private Organization rootOrg;

    /**
     * Id of the checked toggle button. loadData compares it with btnExamPlanState20 to choose
     * between loading plans and loading results.
     */
    private int selectTbtnId = R.id.btnExamPlanState20;

    /**
     * These start empty rather than null, so the item click bounds checks work before any response
     * arrives. The HTTP callbacks replace the whole list.
     */
    private List<ExamPlan> plans = new ArrayList<>();
    private List<ExamResult> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is caught and logged, so the activity still opens, just without
        // data. One such failure is getExtras returning null when the intent has no extras.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exam_plan_list);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            divSelectOrg = (FrameLayout) findViewById(R.id.divSelectOrg);
            btnExamPlanState20 = (ToggleButton) findViewById(R.id.btnExamPlanState20);
            btnExamPlanState21 = (ToggleButton) findViewById(R.id.btnExamPlanState21);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            btnExamPlanState20.setOnClickListener(this);
            btnExamPlanState21.setOnClickListener(this);

            //构建线性布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL,
                    false);
            layoutManager.setSmoothScrollbarEnabled(true);
            //为RecyclerView指定布局管理器
            rvItems.setLayoutManager(layoutManager);
            //为RecyclerView指定动画
            rvItems.setItemAnimator(new DefaultItemAnimator());
            //为RecyclerView指定间距
            rvItems.addItemDecoration(new SpacesItemDecoration(0));

            // The launching intent must supply userId and a Serializable Organization under
            // rootOrg. Without both, the block below is skipped.
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            rootOrg = (Organization) bundle.getSerializable("rootOrg");

            if (userId > 0 && rootOrg != null) {
                orgId = rootOrg.getId();
                orgName = rootOrg.getName();

                orgs = rootOrg.getChildren();
                //若有子集，设置下级组织机构名
                if(orgs != null){
                    // Child names go into orgNames in the same order as orgs, so an index chosen
                    // in the selectOrg dialog indexes orgs directly.
                    orgNames = new String[orgs.size()];
                    for(int i = 0; i < orgs.size(); i++){
                        Organization org = orgs.get(i);
                        orgId = org.getId();
                        orgName = org.getName();
                        orgNames[i] = orgName;
                    }

                    //若有多个单位，则提供选择入口
                    if(orgs.size() > 1){
                        // With one child or none there is nothing to choose, so the selector keeps
                        // its layout visibility and gets no click listener. This also keeps
                        // selectOrg from running while orgNames is null.
                        divSelectOrg.setVisibility(View.VISIBLE);
                        divSelectOrg.setOnClickListener(this);
                    }
                }

                // Opens on the plan tab, which triggers the first request.
                toggleType(R.id.btnExamPlanState20);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Clears both adapters through clearEx when the screen is destroyed. Errors are only
            // logged.
            clearItems();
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
            // Both toggle buttons go through toggleType. divSelectOrg only reaches here when
            // onCreate attached the listener, that is, with two or more child organizations.
            switch (v.getId()) {
                case R.id.btnExamPlanState20:
                case R.id.btnExamPlanState21:
                    toggleType(v.getId());
                    break;
                case R.id.divSelectOrg:
                    selectOrg();
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * A ToggleButton flips itself on click, so tapping the already checked one would uncheck it.
     * This method sets the checked states explicitly and then reloads. For example, tapping
     * btnExamPlanState21 leaves 20 unchecked and 21 checked, stores 21's id in selectTbtnId, and
     * loadData then runs loadResult.
     */
    private void toggleType(int vid) {
        if (vid == btnExamPlanState20.getId()) {
            btnExamPlanState20.setChecked(true);
        } else {
            btnExamPlanState20.setChecked(false);
        }

        if (vid == btnExamPlanState21.getId()) {
            btnExamPlanState21.setChecked(true);
        } else {
            btnExamPlanState21.setChecked(false);
        }

        selectTbtnId = vid;

        loadData();
    }

    private void loadData() {
        // The title is refreshed on every load because selectOrg can change orgName in between.
        tvActivityTitle.setText(orgName + "评测");

        if (selectTbtnId == btnExamPlanState20.getId()) {
            loadPlan();
        } else {
            loadResult();
        }
    }

    /**
     * Called before every load and on destroy. Each adapter is null-checked because it exists only
     * after its first response has been shown.
     */
    private void clearItems(){
        if(planAdapter != null) planAdapter.clearEx();
        if(resultAdapter != null) resultAdapter.clearEx();
    }

    /**
     * 选择组织机构
     */
    private void selectOrg() {
        // orgNames and orgs share indexes, so the chosen row maps straight to an Organization.
        DialogUtils.selectAtBottom(activity, orgNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Ignores a negative or out-of-range index from the dialog.
                    if (which >= 0 && which < orgNames.length) {
                        Organization org = orgs.get(which);
                        // Choosing the current organization again does nothing. A different id
                        // updates orgId and orgName, then reloads whichever tab is selected.
                        int newOrgId = org.getId();
                        //若组织机构变化
                        if (newOrgId != orgId) {
                            orgId = newOrgId;
                            orgName = org.getName();

                            loadData();
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }

    private void loadPlan() {
        //清空项集合
        clearItems();
        //加载评测计划
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server filters plans by both organization and user.
        params.add(new BasicNameValuePair("orgId", String.valueOf(orgId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        HttpUtil.doPost(activity, "", "/hw/examPlanService/findCanRegisterByUserId.action", params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            // An empty body leaves plans unchanged, so the previous list is shown
                            // again.
                            if (!Utils.isEmpty(response)) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Date fields are parsed with Const.DATETIME_FORMAT. If it does
                                // not match the server's date strings, parsing throws, the catch
                                // logs it, and showPlan is not reached.
                                gsonBuilder.setDateFormat(Const.DATETIME_FORMAT);
                                Gson gson = gsonBuilder.create();
                                plans = gson.fromJson(response, new TypeToken<List<ExamPlan>>() {
                                }.getType());
                            }
                            // Gson yields null for a literal null body. Replacing it with an empty
                            // list keeps the click bounds check from failing.
                            if (plans == null) plans = new ArrayList<ExamPlan>();

                            showPlan();
                        } catch (Exception ex) {
                            LogUtil.log(TAG, ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Network errors are only logged; the user sees no message.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    }
                });
    }

    private void showPlan() {
        try {
            //创建并设置Adapter
            planAdapter = new ExamPlanAdapter(activity, R.layout.item_exam_plan, userId, plans, 0, 0, false);
            planAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Only a click on the register button of an in-range row starts booking.
                        // Other clicks on the row are ignored.
                        if (position >= 0 && position < plans.size()) {
                            if (view instanceof Button) {
                                if (view.getId() == R.id.btnExamRegister) {
                                    //预约评测
                                    ExamPlan item = plans.get(position);
                                    doRegister(item);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvItems.setAdapter(planAdapter);
            //显示列表
            rvItems.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void loadResult() {
        //清空项集合
        clearItems();
        //加载评测结果
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orgId", String.valueOf(orgId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // Results are requested with a fixed planStateId of 2, in addition to the organization and
        // user.
        params.add(new BasicNameValuePair("planStateId", "2"));

        HttpUtil.doPost(activity, "", "/hw/examResultService/findByUserId.action", params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            if (!Utils.isEmpty(response)) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setDateFormat(Const.DATETIME_FORMAT);
                                Gson gson = gsonBuilder.create();
                                // Same parsing rules as loadPlan, but into ExamResult items. An
                                // empty body likewise keeps the previous results.
                                results = gson.fromJson(response, new TypeToken<List<ExamResult>>() {
                                }.getType());
                            }
                            if (results == null) results = new ArrayList<ExamResult>();

                            showResult();
                        } catch (Exception ex) {
                            LogUtil.log(TAG, ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // As with plans, a network failure is only logged.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    }
                });
    }

    private void showResult() {
        try {
            //创建并设置Adapter
            resultAdapter = new ExamResultAdapter(activity, R.layout.item_exam_result, userId, results, 0, 0, false);
            resultAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (position >= 0 && position < results.size()) {
                            ExamResult item = results.get(position);
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvItems.setAdapter(resultAdapter);
            //显示列表
            rvItems.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Checks the stored profile in a fixed order: loginName, userName, then jobNo or cardId, then
     * userFace. It stops at the first missing value with an alert naming it. For example, with a
     * login name and user name present but both job number and card id empty, the third check
     * alerts and no dialog opens. Only when every check passes does a confirmation show the plan
     * name; confirming calls registerExam.
     */
    private void doRegister(final ExamPlan item){
        //加载用户信息
        final int loginMode = pref.getInt(Const.KEY_LOGIN_MODE, 0);
        final String loginName = pref.getString(Const.KEY_LOGIN_NAME, "");

        //判断loginName
        if (Utils.isEmpty(loginName)) {
            DialogUtils.alert(activity, "请先完善【我的】信息", "手机号不能为空");
            return;
        }

        final String userName = pref.getString(Const.KEY_USER_NAME, "");
        //判断userName
        if (Utils.isEmpty(userName)) {
            DialogUtils.alert(activity, "请先完善【我的】信息", "姓名不能为空");
            return;
        }

        // Sex defaults to 男 when it was never stored, and it is not validated.
        final String userSex = pref.getString(Const.KEY_USER_SEX, "男");
        final String jobNo = pref.getString(Const.KEY_USER_JOB_NO, "");
        final String cardId = pref.getString(Const.KEY_USER_CARD_ID, "");
        //判断jobNo、cardId
        if (Utils.isEmpty(jobNo) && Utils.isEmpty(cardId)) {
            DialogUtils.alert(activity, "请先完善【我的】信息", "学号、工号、身份证号不能都为空，至少要有一个");
            return;
        }

        //检查面部识别
        final String userFace = pref.getString(Const.KEY_USER_FACE, "");
        if (Utils.isEmpty(userFace)) {
            DialogUtils.alert(activity, "请先完善【我的】信息", "考试签到时需要人脸识别，请先去相关单位进行人脸登记");
            return;
        }

        String name = item.getName();
        // The checked values are captured as finals, so the confirmation callback sends exactly
        // what was validated.
        DialogUtils.confirmWithFocusAndCancel(activity, "确认", "确定预约评测考试吗？", name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    registerExam(item, loginMode, loginName, userName, userSex, jobNo, cardId, userFace);
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Sends one registration built from the current organization, the plan and its classroom
     * fields, and the user profile. id is always sent as the string 0, and dates are formatted
     * through Utils.formatDateTime.
     */
    private void registerExam(final ExamPlan plan,
                              final int loginMode,
                              final String loginName,
                              final String userName,
                              final String userSex,
                              final String jobNo,
                              final String cardId,
                              final String userFace) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("orgId", String.valueOf(orgId)));
        // orgName and orgId are read at send time, so they reflect the last organization picked in
        // selectOrg.
        params.add(new BasicNameValuePair("orgName", orgName));
        params.add(new BasicNameValuePair("planId", String.valueOf(plan.getId())));
        params.add(new BasicNameValuePair("planName", plan.getName()));
        params.add(new BasicNameValuePair("planDescription", plan.getDescription()));
        params.add(new BasicNameValuePair("planBeginTime", Utils.formatDateTime(plan.getBeginTime())));
        params.add(new BasicNameValuePair("planEndTime", Utils.formatDateTime(plan.getEndTime())));
        params.add(new BasicNameValuePair("classroomId", String.valueOf(plan.getClassroomId())));
        params.add(new BasicNameValuePair("classroomName", plan.getClassroomName()));
        params.add(new BasicNameValuePair("classroomIcon", plan.getClassroomIcon()));
        params.add(new BasicNameValuePair("classroomLastModified", Utils.formatDateTime(plan.getClassroomLastModified())));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("loginMode", String.valueOf(loginMode)));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("userSex", userSex));
        params.add(new BasicNameValuePair("userJobNo", jobNo));
        params.add(new BasicNameValuePair("userCardId", cardId));
        params.add(new BasicNameValuePair("userFace", userFace));

        HttpUtil.doPost(activity, "预约中", "/hw/examResultService/set.action", params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            boolean result = false;

                            if (!Utils.isEmpty(response)) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setDateFormat(Const.DATETIME_FORMAT);
                                Gson gson = gsonBuilder.create();
                                // Any non-null ExamResult parsed from the body counts as success;
                                // its fields are not inspected.
                                ExamResult item = gson.fromJson(response, ExamResult.class);
                                if(item != null) result = true;
                            }

                            if(result) {
                                // On success the screen switches to the results tab, which clears
                                // the list and requests the results again.
                                toggleType(R.id.btnExamPlanState21);
                            } else {
                                DialogUtils.alert(activity, "预约失败");
                            }
                        } catch (Exception ex) {
                            LogUtil.log(TAG, ex.getMessage(), ex);
                            // A parse failure, such as a body that is not a single ExamResult
                            // object, is also reported to the user as a failed booking.
                            DialogUtils.alert(activity, "预约失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                        // Unlike the list loads, a network failure during booking is shown to the
                        // user.
                        DialogUtils.alert(activity, "预约失败");
                    }
                });
    }
}
