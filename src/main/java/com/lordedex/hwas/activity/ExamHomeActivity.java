/*
 * Offers the exam menu and forwards the same user id and root organization to the exam plan list,
 * the exam result list or the test race screen. The three buttons get a click listener only when
 * the intent has a positive userId and a rootOrg; otherwise they do nothing. The root's id, name
 * and children are copied into fields when it is present.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Organization;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

import java.util.List;

public class ExamHomeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = ExamHomeActivity.class.getSimpleName();

    private Toolbar mToolbar;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Organization rootOrg;
    private List<Organization> orgs;
    /**
     * Default values, replaced from rootOrg when the intent supplies one.
     */
    private int orgId = 1;
    private String orgName = "平台";

    private int userId = 0;

    private TextView tvActivityTitle;
    private Button btnExamRegister;
    private Button btnExamResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exam_home);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            btnExamRegister = (Button) findViewById(R.id.btnExamRegister);
            btnExamResult = (Button) findViewById(R.id.btnExamResult);

            Bundle extras = getIntent().getExtras();
            // With no extras this throws, and the catch below only logs it, which leaves the
            // buttons without listeners.
            userId = extras.getInt("userId", 0);
            rootOrg = (Organization) extras.getSerializable("rootOrg");
            if(userId > 0 && rootOrg != null)
            {
                orgId = rootOrg.getId();
                orgName = rootOrg.getName();
                orgs = rootOrg.getChildren();

                btnExamRegister.setOnClickListener(this);
                btnExamResult.setOnClickListener(this);
                // The test race button has no field and is looked up only here, to attach the
                // listener.
                findViewById(R.id.btnTestRace).setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
                case R.id.btnExamRegister:
                    showActivity(ExamPlanListActivity.class);
                    break;
                case R.id.btnExamResult:
                    showActivity(ExamResultListActivity.class);
                    break;
                case R.id.btnTestRace:
                    showActivity(TestRaceActivity.class);
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Each target screen gets the same two extras, so it receives the rootOrg passed to this
     * screen.
     */
    private void showActivity(Class<?> cls){
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putSerializable("rootOrg", rootOrg);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
