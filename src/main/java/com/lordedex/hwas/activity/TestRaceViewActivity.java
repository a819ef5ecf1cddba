/*
 * Lets the user page through the subjects of a TestAnswer one at a time and builds each subject's
 * views in code inside divCanvas. The state is shared among the subject list, its count, the
 * current index and the current subject. priorItem and nextItem only clamp the index and then call
 * showItem. showItem must call showPageNo first, because showPageNo hides or shows the
 * previous/next panels, writes the "n/total" counter and picks answerSubject, which showItem then
 * renders. Each subject is drawn as a title, an optional image, its options with the user's choice
 * marked, and an optional explanation.
 */
package com.lordedex.hwas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TestAnswer;
import com.lordedex.hwas.entity.TestAnswerOption;
import com.lordedex.hwas.entity.TestAnswerSubject;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestRaceViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TestRaceViewActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle, tvItemsCnt;
	private LinearLayout divPriorItem, divNextItem, divCanvas;
	private ImageLoader il = null;
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

    private TestAnswer answer = null;
    private List<TestAnswerSubject> answerSubjects = new ArrayList<>();
    private int answerSubjectCnt = 0;
    /**
     * -1 means nothing is loaded yet; onCreate sets it to 0 once an answer arrives.
     */
    private int answerSubjectIndex = -1;
	private TestAnswerSubject answerSubject = null;

	private int txSize = 18;
	private int txColorBlack = Color.BLACK;
	private int txColorGray = Color.GRAY;
	private int txColorRed = Color.RED;

	/**
	 * These are short aliases for the LinearLayout size constants, used for every view built in
	 * showItem.
	 */
	private int lpw = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int lpm = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * This is the margin and padding in pixels for all built views; onCreate replaces 10 with 10dp
	 * scaled by screen density.
	 */
	private int tm = 10;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

			super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_test_race_view);

	        mToolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(mToolbar);
			il = new ImageLoader(activity, 0, 0, false);

	        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
	        divPriorItem = (LinearLayout) findViewById(R.id.divPriorItem);
	        divNextItem = (LinearLayout) findViewById(R.id.divNextItem);
			tvItemsCnt = (TextView) findViewById(R.id.tvItemsCnt);
			divCanvas = (LinearLayout) findViewById(R.id.divCanvas);
			txColorBlack = ContextCompat.getColor(this, R.color.tx_black);
			txColorGray = ContextCompat.getColor(this, R.color.tx_gray);
			txColorRed = ContextCompat.getColor(this, R.color.tx_red);
			// For example, a density of 2.0 gives tm = 20 pixels, and a density of 1.5 gives 15.
			tm = (int)(10 * DisplayUtils.getScreenDensity(this));

	        Bundle bundle = getIntent().getExtras();
	        answer = (TestAnswer)bundle.getSerializable("answer");

			if (answer != null) {
				answerSubjects = answer.getSubjects();
				answerSubjectCnt = answerSubjects.size();
				answerSubjectIndex = 0;

				// The prior/next panels get listeners only when there is at least one subject, so
				// an empty answer leaves them inert and never calls showItem.
				if (answerSubjects != null && answerSubjectCnt > 0) {
					divPriorItem.setOnClickListener(this);
					divNextItem.setOnClickListener(this);

					showItem();
				}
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
				case R.id.divPriorItem:
					priorItem();
					break;
				case R.id.divNextItem:
					nextItem();
					break;

				default:
					break;
			}

		} catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
		}
			
	}

	private void bindListeners() {

	}

	private void priorItem() {
		// At the first subject the index is clamped back to 0 and the same subject is simply
		// redrawn.
		answerSubjectIndex--;
		if (answerSubjectIndex < 0) {
			answerSubjectIndex = 0;
		}
		showItem();
	}

	private void nextItem() {
		answerSubjectIndex++;
		// The index is clamped to the last subject; with 5 subjects at index 4, it goes to 5 and
		// is set back to 4.
		if (answerSubjectIndex >= answerSubjectCnt) {
			answerSubjectIndex = answerSubjectCnt - 1;
		}
		showItem();
	}

	private void showPageNo() {
		// INVISIBLE rather than GONE keeps the panel's space, so the counter does not shift; with
		// a single subject, both panels are hidden.
		if (answerSubjectIndex <= 0) {
			divPriorItem.setVisibility(View.INVISIBLE);
		} else {
			divPriorItem.setVisibility(View.VISIBLE);
		}
		if (answerSubjectIndex >= answerSubjectCnt - 1) {
			divNextItem.setVisibility(View.INVISIBLE);
		} else {
			divNextItem.setVisibility(View.VISIBLE);
		}
		// answerSubject becomes null whenever the index is out of range or the list is empty,
		// which makes showItem leave the canvas empty.
		if (answerSubjects != null && answerSubjectCnt > 0 && answerSubjectIndex >= 0 && answerSubjectIndex < answerSubjectCnt) {
			answerSubject = answerSubjects.get(answerSubjectIndex);
		} else {
			answerSubject = null;
		}

		String text = "0/0";

		if (answerSubject != null) {
			// The counter is 1-based: index 2 of 5 subjects shows "3/5". Without a current subject
			// it stays "0/0".
			text = (answerSubjectIndex + 1) + "/" + answerSubjectCnt;
		}
		tvItemsCnt.setText(text);
	}

	private void showItem() {
		showPageNo();

		// The previous subject's views are cleared first; otherwise each page turn would append
		// another subject below the old one.
		divCanvas.removeAllViews();

		if (answerSubject != null) {
			int subjectId = answerSubject.getSubjectId();
			String title = "";

			int displayNo = answerSubject.getDisplayNo();
			String rightCode = answerSubject.getRightCode();
			String answerCode = answerSubject.getAnswerCode();
			// The correct option code is put in the title, so a subject numbered 3 with right code
			// B reads "3、<title>【B】".
			title = displayNo + "、" + answerSubject.getTitle() + "【" + rightCode + "】";

			TextView tvTitle = new TextView(activity);
			LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(lpm, lpw);
			lpTitle.setMargins(0, tm, 0, tm);
			tvTitle.setLayoutParams(lpTitle);
			tvTitle.setText(title);
			tvTitle.setTextSize(18);
			tvTitle.setTextColor(txColorBlack);
			divCanvas.addView(tvTitle);

			String srcImage = answerSubject.getSrcImage();
			Date lastModified = answerSubject.getLastModified();
			// The image is added only when there is both a source path and a last-modified date,
			// since both are handed to the loader along with the derived file name and URL.
			if (!Utils.isEmpty(srcImage) && lastModified != null) {
				ImageView thumbnail = new ImageView(activity);
				LinearLayout.LayoutParams lpThumbnail = new LinearLayout.LayoutParams(lpm, lpw);
				lpThumbnail.setMargins(0, tm, 0, tm);
				thumbnail.setLayoutParams(lpThumbnail);
				thumbnail.setScaleType(ImageView.ScaleType.CENTER);
				thumbnail.setAdjustViewBounds(true);
				String fileName = Utils.toFileName(srcImage);
				String fileUrl = Utils.toUrl(srcImage);
				il.loadUrl(thumbnail, fileName, fileUrl, lastModified);
				divCanvas.addView(thumbnail);
			}

			List<TestAnswerOption> options = answerSubject.getOptions();
			if(options != null && options.size() > 0) {
				LinearLayout divOptions = new LinearLayout(activity);
				LinearLayout.LayoutParams lpOptions = new LinearLayout.LayoutParams(lpm, lpw);
				lpOptions.setMargins(0, tm, 0, tm);
				divOptions.setLayoutParams(lpOptions);
				divOptions.setOrientation(LinearLayout.VERTICAL);
				divOptions.setPadding(tm, tm, tm, tm);

				for (TestAnswerOption option : options) {
					String optionText = option.getTitle();
					String optionCode = option.getCode();
					String optionDescription = option.getDescription();
					// An option whose title is the placeholder "图片" is shown with its description
					// instead, provided that description is not empty.
					if (optionText.equals("图片") && !Utils.isEmpty(optionDescription)) {
						optionText = optionDescription;
					}
					String optionName = optionCode + "、" + optionText;

					int optionTextColor = txColorBlack;
					// Only the option the user chose is highlighted in red: it gets " √" when the
					// chosen code equals rightCode and " X" otherwise. Unchosen options, including
					// the correct one, stay black and unmarked.
					if (!Utils.isEmpty(answerCode) && answerCode.equals(optionCode)) {
						optionTextColor = txColorRed;
						if (answerCode.equals(rightCode)) {
							optionName += " √";
						} else {
							optionName += " X";
						}
					}
					TextView optionView = new TextView(activity);
					optionView.setText(optionName);
					optionView.setTextSize(18);
					optionView.setTextColor(optionTextColor);
					// The option rows wrap their width, unlike the full-width title, image and
					// explanation.
					LinearLayout.LayoutParams lpOptionView = new LinearLayout.LayoutParams(lpw, lpw);
					lpOptionView.setMargins(0, tm, 0, tm);
					optionView.setLayoutParams(lpOptionView);
					optionView.setPadding(tm, tm, tm, tm);
					divOptions.addView(optionView);				
				}
				divCanvas.addView(divOptions);
			}

			String description = answerSubject.getDescription();
			if (!Utils.isEmpty(description)) {
				// The explanation gets the "解析：" prefix unless it already begins with "解析", so the
				// label is never doubled.
				if (!description.startsWith("解析")) {
					description = "解析：" + description;
				}
				TextView tvDescription = new TextView(activity);
				LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(lpm, lpw);
				lpDescription.setMargins(0, tm, 0, tm);
				tvDescription.setLayoutParams(lpDescription);
				tvDescription.setText(description);
				tvDescription.setTextSize(18);
				tvDescription.setTextColor(txColorBlack);
				divCanvas.addView(tvDescription);
			}
		}
	}
}
