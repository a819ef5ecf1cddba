/*
 * Shows the result of a finished test race, which arrives as a serialized TestAnswer under the
 * "answer" extra, and offers to start a new race or review the answers. onCreate binds the views
 * and reads the answer. Only when the answer is present does it wire both buttons and call
 * showResult. onClick sends btnStart to startTestRace and btnView to viewAnswer, which passes the
 * same answer object on to TestRaceViewActivity under the same key. Exceptions in onCreate,
 * onDestroy and onClick are logged, not rethrown.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TestAnswer;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

public class TestRaceResultActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TestRaceResultActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle, tvResult, tvScore, tvLevel;
	private ImageLoader il = null;
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

    private TestAnswer answer = null;
	private ImageView ivFailure, ivSuccess;
	private Button btnStart, btnView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

			super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_test_race_result);

	        mToolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(mToolbar);
			il = new ImageLoader(activity, 0, 0, false);

	        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
	        ivFailure = (ImageView) findViewById(R.id.ivFailure);
	        ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
	        tvScore = (TextView) findViewById(R.id.tvScore);
	        tvResult = (TextView) findViewById(R.id.tvResult);
	        tvLevel = (TextView) findViewById(R.id.tvLevel);
	        btnStart = (Button) findViewById(R.id.btnStart);
	        btnView = (Button) findViewById(R.id.btnView);

	        // A launch without extras makes getExtras return null, so the next line throws and the
	        // screen stays blank after the catch block logs it.
	        Bundle bundle = getIntent().getExtras();
	        answer = (TestAnswer)bundle.getSerializable("answer");

	        // Without an answer the buttons get no listener, so tapping them does nothing.
	        if (answer != null) {
				btnStart.setOnClickListener(this);
				btnView.setOnClickListener(this);

				showResult();
			}

		} catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
		}
    }
	@Override
	protected void onDestroy() {
        super.onDestroy();
        try {
			if (il != null)
				il.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
	}

	@Override
	protected void setStatusBar() {
        // 设置 Activity 顶部状态栏的颜色
        StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}

	@Override
	public void onClick(View view) {
		try {

			int viewId = view.getId();
			switch (viewId) {
				case R.id.btnStart:
					startTestRace();
					break;
				case R.id.btnView:
					viewAnswer();
					break;

				default:
					break;
			}

		} catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
		}
			
	}

	private void showResult(){
		if (answer != null) {
			// Only a passed value of exactly 1 counts as success; any other value, including 0,
			// takes the failure branch.
			if (answer.getPassed() == 1) {
				ivFailure.setVisibility(View.GONE);

				ivSuccess.setVisibility(View.VISIBLE);
				tvResult.setText("恭喜您！闯关成功");
			} else {
				ivSuccess.setVisibility(View.GONE);

				ivFailure.setVisibility(View.VISIBLE);
				tvResult.setText("闯关失败");
			}
			// The score gets the unit suffix appended, so a score of 80 is shown as "80分".
			tvScore.setText(answer.getScore() + "分");
			tvLevel.setText(answer.getLevelName());
		}
	}

	private void startTestRace() {
		Intent intent = new Intent(activity, TestRaceActivity.class);
		startActivity(intent);
		// Finishing removes this result screen before the new race runs, so Back from the race
		// does not return to a stale result.
		finish();
	}
	private void viewAnswer() {
		if (answer == null) {
			return;
		}

		Intent intent = new Intent(activity, TestRaceViewActivity.class);
		Bundle bundle = new Bundle();
		// The key must stay "answer", because TestRaceViewActivity reads the answer under that
		// name.
		bundle.putSerializable("answer", answer);

		intent.putExtras(bundle);
		startActivity(intent);
	}
}
