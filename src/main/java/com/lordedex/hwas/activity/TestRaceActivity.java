/*
 * Runs a multiple-choice test: it fetches the list of test levels, lets the user pick one from the
 * title bar, and then gets that level's subjects either from the level or from the server.
 * makeAnswer draws up to ten subjects into a fresh TestAnswer, loadOptions attaches the option
 * rows for those subjects, and showItem draws one question at a time with radio buttons. The
 * fields answerSubjects, answerSubjectIds, answerSubjectIndex and answerSubject hold the state
 * shared by the navigation, rendering and click handlers. After the last question, submitAnswer
 * scores the answers and hands the TestAnswer to TestRaceResultActivity.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DialogAdapter;
import com.lordedex.hwas.entity.TestAnswer;
import com.lordedex.hwas.entity.TestAnswerOption;
import com.lordedex.hwas.entity.TestAnswerSubject;
import com.lordedex.hwas.entity.TestSubject;
import com.lordedex.hwas.entity.TestSubjectLevel;
import com.lordedex.hwas.entity.TestSubjectOption;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TestRaceActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "TestRaceActivity";
    /**
     * Upper limit on questions per test; a level with this many subjects or fewer uses all of
     * them.
     */
    private static final int TEST_ANSWER_COUNT = 10;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private FrameLayout divActivityTitle;
    private LinearLayout divPriorItem;
    private LinearLayout divNextItem;
    private TextView tvItemsCnt;
    private LinearLayout divCanvas;

    private ImageLoader il = null;
    private SharedPreferences pref = null;
    private int userId = 0;
    private String userName = "";
    /**
     * Passed with mAlpha to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;
    /**
     * Level list shown in the selection dialog; the dialog index maps straight into this list.
     */
    private List<TestSubjectLevel> levels = new ArrayList<TestSubjectLevel>();
    private TestSubjectLevel level = null;
    private int levelId = 0;
    private String levelName = "";
    private List<TestSubject> subjects = new ArrayList<TestSubject>();
    private TestAnswer answer = null;
    private List<TestAnswerSubject> answerSubjects = new ArrayList<TestAnswerSubject>();
    /**
     * Maps subject id to its answer entry so loadOptions can attach each option row by subject id;
     * a duplicate id would keep only the later entry here.
     */
    private Hashtable<Integer, TestAnswerSubject> answerSubjectIds = new Hashtable<Integer, TestAnswerSubject>();
    private int answerSubjectCnt = 0;
    /**
     * -1 means no question is current; makeAnswer sets it to 0 and the prior/next handlers move
     * it.
     */
    private int answerSubjectIndex = -1;
    /**
     * The question currently on screen. showPageNo sets it, and the radio-button listeners write
     * the chosen code into it.
     */
    private TestAnswerSubject answerSubject = null;

    private int txSize = 18;
    private int txColorBlack = Color.BLACK;
    private int txColorGray = Color.GRAY;
    private int txColorRed = Color.RED;
    private int lpw = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int lpm = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Margin and padding in pixels, reset in onCreate to ten density-independent units, e.g.
     * density 3 gives 30 px.
     */
    private int tm = 10;
	
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_test_race);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(mToolbar);
            
			// The image loader is kept for the activity's lifetime and is cleared in onDestroy.
			il = new ImageLoader(activity, 0, 0, false);
            
			tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
            divActivityTitle = (FrameLayout)findViewById(R.id.divActivityTitle);
            divPriorItem = (LinearLayout)findViewById(R.id.divPriorItem);
            divNextItem = (LinearLayout)findViewById(R.id.divNextItem);
            tvItemsCnt = (TextView)findViewById(R.id.tvItemsCnt);
            divCanvas = (LinearLayout)findViewById(R.id.divCanvas);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            userName = pref.getString(Const.KEY_USER_NAME, "");
            
            txColorBlack = ContextCompat.getColor(this, R.color.tx_black);
            txColorGray = ContextCompat.getColor(this, R.color.tx_gray);
            txColorRed = ContextCompat.getColor(this, R.color.tx_red);
            // Scales the base margin by screen density so spacing looks alike across screens.
            tm = (int)(DisplayUtils.getScreenDensity(this)*10);

            // Called last because its callback binds click listeners on views that must already be
            // looked up above.
            loadLevels();            
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
            if(il != null){
                // Frees what the loader holds once the activity is gone.
                il.clearEx();
            }
	    } catch(Exception e){
	        LogUtil.log(TAG, e.getMessage());
	    }
	  }

    protected void setStatusBar(){
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only these three views are registered, and only after levels have loaded, so no taps
            // reach here before that.
            switch(v.getId()){
                case R.id.divActivityTitle:
                    selectLevel();
                    break;
                case R.id.divPriorItem:
                    priorItem();
                    break;
                case R.id.divNextItem:
                    nextItem();
                    break;
            }
        }catch(Exception ex){
             LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void bindListeners(){
        divActivityTitle.setOnClickListener(this);
        divPriorItem.setOnClickListener(this);
        divNextItem.setOnClickListener(this);
    }

    private void loadLevels(){
        // Posts with no parameters; a non-empty response is parsed as a JSON array of levels.
        HttpUtil.doPost(activity, "", "/hw/testSubjectLevelService/find.action", null, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if(!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            List<TestSubjectLevel> tmps = gson.fromJson(response, new TypeToken<List<TestSubjectLevel>>() {
                            }.getType());
                            // Replaced rather than appended to, so a repeat load does not
                            // duplicate levels.
                            levels = new ArrayList<TestSubjectLevel>();
                            if (tmps != null && tmps.size() > 0) {
                                for (TestSubjectLevel item : tmps) {
                                    int id = item.getId();
                                    String name = item.getName();
                                    // Keeps only the last four characters for the title bar, e.g.
                                    // a level named "ABCDEF" is shown as "CDEF".
                                    if (name.length() > 4) {
                                        name = name.substring(name.length() - 4);
                                    }
                                    // Only id and name are copied from the server item into the
                                    // stored level.
                                    TestSubjectLevel level = new TestSubjectLevel();
                                    level.setId(id);
                                    level.setName(name);
                                    levels.add(level);
                                }
                            }
                            // Listeners are bound only after a non-empty response, so on an empty
                            // response or a request error the title and navigation taps never
                            // respond.
                            bindListeners();
                        }
                    }catch(Exception ex){
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                }
        });
    }

    private void selectLevel(){
        // The adapter shows each level's "name" property as the dialog row text.
        final DialogAdapter adapter = new DialogAdapter<TestSubjectLevel>(activity, R.layout.item_dialog_select, R.id.tvTitle, levels, "name");
        DialogUtils.select(activity, adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // `which` is the tapped row, which lines up with the levels list used by the
                    // adapter.
                    TestSubjectLevel item = levels.get(which);
                    if(item!=null){
                        level = item;
                        levelId = level.getId();
                        levelName = level.getName();
                        tvActivityTitle.setText(levelName);

                        // Subjects already held on the level are reused without a request;
                        // otherwise they are fetched. loadSubjects does not store its result back
                        // on the level.
                        List<TestSubject> tmps = level.getSubjects();
                        if(tmps !=null && tmps.size()>0){
                           subjects = tmps;
                           makeAnswer();
                        }else{
                            loadSubjects();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }, Gravity.TOP, true);

    }

    /**
     * Replaces every piece of per-test state with a new empty value so nothing from an earlier
     * level leaks into the next test.
     */
    private void resetAnswer(){
        answer = null;
        answerSubjects = new ArrayList<TestAnswerSubject>();
        answerSubjectIds = new Hashtable<Integer, TestAnswerSubject>();
        answerSubject = null;
        answerSubjectIndex = -1;
        answerSubjectCnt = 0;
    }

    private void loadSubjects(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server filters subjects by the level id chosen in selectLevel.
        params.add(new BasicNameValuePair("levelId", String.valueOf(levelId)));
        HttpUtil.doPost(activity, "", "/hw/testSubjectService/findWithNameByLevelId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if(!Utils.isEmpty(response)){
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        subjects = gson.fromJson(response, new TypeToken<List<TestSubject>>(){}.getType());
                    }
                    // Turns a null parse result into an empty list, so makeAnswer takes its empty
                    // branch instead of failing.
                    if(subjects == null){
                        subjects = new ArrayList<TestSubject>();
                    }
                    makeAnswer();
                }catch(Exception ex){
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Builds a new test from subjects: it picks the indexes, copies each chosen subject into a
     * TestAnswerSubject, indexes those entries by subject id, and then requests their options.
     */
    private void makeAnswer(){
        resetAnswer();
        if(subjects != null && subjects.size()>0){
            int cnt = subjects.size();
            List<Integer> indexes = new ArrayList<Integer>();
            // With ten subjects or fewer, all are used in server order, e.g. 7 subjects give
            // indexes 0 to 6.
            if(cnt <= TEST_ANSWER_COUNT){
                for(int i=0;i<cnt;i++){
                    indexes.add(i);
                }
            }else{
                // With more than ten subjects, it draws random indexes and rejects repeats until
                // it has ten distinct ones. The loop always ends, because cnt is above ten and so
                // enough unused indexes remain, e.g. 12 subjects leave at least 3 free.
                Random r = new Random();
                for(int i=0;i<TEST_ANSWER_COUNT;i++){
                    int idx = -1;
                    boolean findFlag = false;
                    while(!findFlag) {
                        idx = r.nextInt(cnt);
                        if (idx < 0 || idx >= cnt) {
                            findFlag = false;
                        } else {
                            if (!indexes.contains(idx)) {
                                findFlag = true;
                            }
                        }
                    }
                    indexes.add(idx);
                }
            }
            // The header starts unscored and unsaved, with id 0, score 0 and passed 0;
            // submitAnswer fills in the score and pass flag.
            answer = new TestAnswer();
            answer.setId(0);
            answer.setOrgId(0);
            answer.setUserId(userId);
            answer.setUserName(userName);
            answer.setAnswerDate(new Date());
            answer.setLevelId(levelId);
            answer.setLevelName(levelName);
            answer.setScore(0);
            answer.setPassed(0);

            answerSubjects = new ArrayList<TestAnswerSubject>();
            answerSubjectCnt = indexes.size();
            // Collects the chosen subject ids joined by "|", e.g. ids 5, 9 and 12 give "5|9|12",
            // for the options request.
            StringBuilder subjectIds = new StringBuilder();
            for(int i=0;i<answerSubjectCnt;i++){
                int idx = indexes.get(i);
                TestSubject subject = subjects.get(idx);
                int subjectId = subject.getId();
                if(subjectIds.length()>0){
                    subjectIds.append("|");
                }
                subjectIds.append(subjectId+"");

                TestAnswerSubject answerSubject = new TestAnswerSubject();
                answerSubject.setId(0);
                answerSubject.setAnswerId(0);
                // The display number is the 1-based position in this test, not the subject's place
                // in the server list.
                answerSubject.setDisplayNo(i+1);
                answerSubject.setSubjectId(subjectId);
                answerSubject.setCategoryId(subject.getCategoryId());
                answerSubject.setCategoryName(subject.getCategoryName());
                answerSubject.setTypeId(subject.getTypeId());
                answerSubject.setTypeName(subject.getTypeName());
                answerSubject.setLevelId(subject.getLevelId());
                answerSubject.setLevelName(subject.getLevelName());
                // The correct code is copied here so the option click handler can mark passed
                // locally without another request.
                answerSubject.setRightCode(subject.getCode());
                answerSubject.setAnswerCode("");
                answerSubject.setPassed(0);
                answerSubject.setTitle(subject.getTitle());
                answerSubject.setDescription(subject.getDescription());
                answerSubject.setSrcImage(subject.getSrcImage());
                answerSubject.setLastModified(subject.getLastModified());
                // Starts with an empty option list, which loadOptions fills.
                answerSubject.setOptions(new ArrayList<TestAnswerOption>());

                answerSubjects.add(answerSubject);
                answerSubjectIds.put(subjectId, answerSubject);
            }
            answer.setSubjects(answerSubjects);

            // Set before the request so the showItem called from loadOptions shows the first
            // question.
            answerSubjectIndex = 0;
            loadOptions(subjectIds.toString());
        }else{
            // With no subjects, showItem finds no current question and shows "0/0" with an empty
            // canvas.
            showItem();
        }

    }

    /**
     * Fetches the options for every chosen subject in one request and appends each one to its
     * subject's list in response order; rows for subject ids not in this test are skipped.
     */
    private void loadOptions(String subjectIdsStr){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("subjectIdsStr", subjectIdsStr));
        HttpUtil.doPost(activity, "", "/hw/testSubjectOptionService/findBySubjectIds.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if(!Utils.isEmpty(response)){
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<TestSubjectOption> options = gson.fromJson(response, new TypeToken<List<TestSubjectOption>>(){}.getType());
                        if(options != null && options.size()>0){
                            for(TestSubjectOption option : options){
                                int subjectId = option.getSubjectId();
                                if(answerSubjectIds.containsKey(subjectId)){
                                    TestAnswerSubject answerSubject = answerSubjectIds.get(subjectId);
                                    List<TestAnswerOption> answerOptions = answerSubject.getOptions();
                                    // Guards against an entry whose option list has been cleared
                                    // to null.
                                    if(answerOptions == null){
                                        answerOptions = new ArrayList<TestAnswerOption>();
                                        answerSubject.setOptions(answerOptions);
                                    }
                                    TestAnswerOption answerOption = new TestAnswerOption();
                                    answerOption.setId(0);
                                    answerOption.setAnswerId(0);
                                    answerOption.setSubjectId(subjectId);
                                    answerOption.setCode(option.getCode());
                                    answerOption.setTitle(option.getTitle());
                                    answerOption.setDescription(option.getDescription());
                                    answerOption.setDisplayNo(option.getDisplayNo());
                                    answerOption.setSrcImage(option.getSrcImage());
                                    answerOption.setLastModified(option.getLastModified());
                                    answerOptions.add(answerOption);
                                }
                            }
                        }
                        // Drawing happens only for a non-empty response; on an empty body or a
                        // request error, the first question is never shown.
                        showItem();
                    }
                }catch(Exception ex){
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Returns true only when the current question has a non-empty chosen code, and alerts the user
     * otherwise. Both Prior and Next therefore require the current question to be answered.
     */
    private boolean checkItemAnswer(){
        boolean result = false;
        if(answerSubject != null && !Utils.isEmpty(answerSubject.getAnswerCode())){
            result = true;
        }
        if(!result){
            DialogUtils.alert(activity, "请答题");
        }
        return result;
    }

    private void priorItem(){
        if(checkItemAnswer()) {
            answerSubjectIndex--;
            // Clamps at the first question, so Prior on question 1 just redraws it.
            if(answerSubjectIndex < 0){
                answerSubjectIndex = 0;
            }
            showItem();
        }
    }

    private void nextItem(){
        if(checkItemAnswer()) {
            answerSubjectIndex++;
            // Moving past the last question submits instead, e.g. with 10 questions, index 9
            // becomes 10, which is not below 10, so submitAnswer runs.
            if (answerSubjectIndex < answerSubjectCnt) {
                showItem();
            }else{
                submitAnswer();
            }
        }
    }

    /**
     * Sets the Prior and Next visibility from the index and picks the current question. If the
     * index falls outside the list, the previous answerSubject stays current.
     */
    private void showPageNo(){
        if(answerSubjectIndex<=0){
            divPriorItem.setVisibility(View.INVISIBLE);
        }else{
            divPriorItem.setVisibility(View.VISIBLE);
        }
        // Next stays visible while the index is at most the count, so it shows on the last
        // question, where tapping it submits.
        if(answerSubjectIndex>answerSubjectCnt){
            divNextItem.setVisibility(View.INVISIBLE);
        }else{
            divNextItem.setVisibility(View.VISIBLE);
        }

        if(answerSubjects != null && answerSubjectCnt>0){
            if(answerSubjectIndex>=0 && answerSubjectIndex<answerSubjectCnt) {
                answerSubject = answerSubjects.get(answerSubjectIndex);
            }
        }
        String txt = "0/0";
        if(answerSubject != null){
            // Turns the 0-based index into a 1-based counter, e.g. index 2 of 10 shows "3/10".
            txt = (answerSubjectIndex+1) + "/" + answerSubjectCnt;
        }
        tvItemsCnt.setText(txt);

    }

    /**
     * Rebuilds the canvas from scratch for the current question: title, then an optional image,
     * then a radio group of options.
     */
    private void showItem(){
        showPageNo();
        divCanvas.removeAllViews();
        if(answerSubject != null){
            int subjectId = answerSubject.getSubjectId();
            int no = answerSubject.getDisplayNo();
            String rightCode = answerSubject.getRightCode();

            //题目
            String answerCode = answerSubject.getAnswerCode();
            String title = no + "、" + answerSubject.getTitle();
            TextView tvTitle = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lpm, lpw);
            lp.setMargins(0, tm, 0, tm);
            tvTitle.setLayoutParams(lp);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(txColorBlack);
            divCanvas.addView(tvTitle);

            //图片
            String srcImage = answerSubject.getSrcImage();
            Date lastModified = answerSubject.getLastModified();
            // The image is drawn only when both a source and a modification date exist; the date
            // is passed to the loader with the file name and URL.
            if(!Utils.isEmpty(srcImage) && lastModified != null){
                ImageView ivPic = new ImageView(activity);
                LinearLayout.LayoutParams lpPic = new LinearLayout.LayoutParams(lpm, lpw);
                lpPic.setMargins(0, tm, 0, tm);
                ivPic.setLayoutParams(lpPic);
                ivPic.setScaleType(ImageView.ScaleType.CENTER);
                ivPic.setAdjustViewBounds(true);
                String fileName = Utils.toFileName(srcImage);
                String url = Utils.toUrl(srcImage);
                il.loadUrl(ivPic, fileName, url, lastModified);
                divCanvas.addView(ivPic);
            }

            //选项
            List<TestAnswerOption> options = answerSubject.getOptions();
            if(options != null && options.size()>0){
                RadioGroup rgbOptions = new RadioGroup(activity);
                LinearLayout.LayoutParams lpRg = new LinearLayout.LayoutParams(lpm, lpw);
                lpRg.setMargins(0, tm, 0, tm);
                rgbOptions.setLayoutParams(lpRg);
                rgbOptions.setOrientation(RadioGroup.VERTICAL);
                // Vertical orientation stacks the options one per row.
                rgbOptions.setPadding(tm,tm,tm,tm);

                for(TestAnswerOption option : options){
                    String optionTitle = option.getTitle();
                    String optionCode = option.getCode();
                    RadioButton button = new RadioButton(activity);
                    button.setText(optionCode + "、" + optionTitle);
                    // The option code is stored as the tag so the click handler can read it back
                    // without parsing the label.
                    button.setTag(optionCode);
                    button.setTextSize(18);
                    LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(lpw, lpw);
                    lpBtn.setMargins(0, tm, 0, tm);
                    button.setLayoutParams(lpBtn);
                    // Restores the earlier choice when the user comes back to an answered
                    // question.
                    if(!Utils.isEmpty(answerCode) && answerCode.equals(optionCode)){
                        button.setChecked(true);
                    }else {
                        button.setChecked(false);
                    }
                    button.setPadding(tm,tm,tm,tm);
                    // Each click writes into answerSubject, which is still the question being
                    // shown because the canvas is rebuilt whenever the current question changes.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (v instanceof RadioButton) {
                                    RadioButton item = (RadioButton) v;
                                    String code = (item.getTag()).toString();
                                    if (answerSubject != null) {
                                        answerSubject.setAnswerCode(code);
                                        // Marks the question passed only on an exact match with
                                        // the correct code. A later click can reset it to 0.
                                        if (answerSubject.getRightCode().equals(code)) {
                                            answerSubject.setPassed(1);
                                        } else {
                                            answerSubject.setPassed(0);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage());
                            }
                        }
                    });
                    rgbOptions.addView(button);
                }

                divCanvas.addView(rgbOptions);
            }
        }
    }

    /**
     * Scores only when a test with at least one question exists; each question is worth an equal
     * share of 100.
     */
    private void submitAnswer(){
        if(answer != null && answerSubjects != null && answerSubjects.size()>0){
            int cnt = answerSubjects.size();
            float score = 0;
            // e.g. 3 questions give 33.333 each; 2 right gives 66.67, which rounds to 67.
            float subjectScore = 100f / cnt;
            for(TestAnswerSubject answerSubject : answerSubjects){
                int passed = answerSubject.getPassed();
                if(passed == 1){
                    score += subjectScore;
                }
            }
            // absorb float rounding so that all answers right gives exactly 100
            if(100f - score<0.01f){
                score = 100f;
            }
            score = Math.round(score); //没有小数点

            answer.setScore((int)score);
            int passed = 1; //是
            // The pass mark is 60 after rounding, e.g. 7 right out of 12 gives 58.33, rounded to
            // 58, which fails.
            if(score<60){
                passed=0; //否
            }
            answer.setPassed(passed);

            Intent intent = new Intent(activity, TestRaceResultActivity.class);
            Bundle bundle = new Bundle();
            // The whole answer, with its subjects and options, travels to the result screen under
            // the key "answer".
            bundle.putSerializable("answer", answer);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing removes the test screen, so Back from the result does not return to a
            // completed test.
            finish();
        }
    }

}
