/*
 * Shows one exam result that arrives through the intent extras. onCreate reads a userId and a
 * serialized ExamResult, fills the header text views from that result, then posts a request keyed
 * by the result id. Plan mode 1 fetches per-question subject results and any other mode fetches
 * datum records. Both responses are parsed with Gson and bound through a fresh adapter to the one
 * shared RecyclerView. Tapping a row opens an image or video viewer.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ExamResultDatumAdapter;
import com.lordedex.hwas.adapter.ExamResultSubjectAdapter;
import com.lordedex.hwas.entity.ExamResult;
import com.lordedex.hwas.entity.ExamResultDatum;
import com.lordedex.hwas.entity.ExamResultSubject;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//考核结果详细信息
public class ExamResultInfoActivity extends BaseActivity {
	private static final String TAG = ExamResultInfoActivity.class.getSimpleName(); //打印Log的标记 
	private Toolbar mToolbar;
	private TextView tvActivityTitle;
    private TextView tvPlanName,tvUserName, tvOrgName, tvPlanModeName, tvClassroomName, tvPlanTime,tvExamTime;
    private TextView tvPlanDescription,tvSubjectDescription,tvSubjectTypeName,tvSubjectTitle,tvExamState,tvExamResult;
    private RecyclerView rvItems;
	/**
	 * Status bar colour handed to StatusBarUtil in setStatusBar together with mAlpha; neither
	 * value changes while the screen lives.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	/**
	 * Stays 0 unless the extras carry a userId, and a value of 0 or below stops onCreate from
	 * showing or loading anything.
	 */
	private int userId = 0;
	/**
	 * Copied from the result before showResult runs; 1 selects the subject path and the
	 * question-count description, any other value the datum path.
	 */
	private int planModeId = 0;
	private ExamResult examResult;
    //	注记子项集合
	private ExamResultDatumAdapter datumAdapter;
	/**
	 * Replaced wholesale by each parse; it starts as an empty list so the click guard can call
	 * size() before any response has arrived.
	 */
	private List<ExamResultDatum> datums = new ArrayList<ExamResultDatum>();
	
    //	理论考核结果
	private ExamResultSubjectAdapter subjectAdapter;
	/**
	 * Same role as datums, for the subject path; only one of the two lists is ever filled on a
	 * given screen.
	 */
	private List<ExamResultSubject> subjects= new ArrayList<ExamResultSubject>();

	/**
	 * Views and the list layout are set up before the extras are read, because showResult and the
	 * load callbacks write into them. Any exception here, including a missing extras bundle, is
	 * only logged and leaves the screen without data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {  		
		try{
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_exam_result_info);
		    mToolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(mToolbar);
		    //设置标题内容
		    tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            //视图
            tvPlanName = (TextView)findViewById(R.id.tvPlanName);
            tvPlanDescription = (TextView)findViewById(R.id.tvPlanDescription);
            tvPlanModeName = (TextView)findViewById(R.id.tvPlanModeName);
            tvOrgName = (TextView)findViewById(R.id.tvOrgName);
            tvClassroomName = (TextView)findViewById(R.id.tvClassroomName);
            tvPlanTime = (TextView)findViewById(R.id.tvPlanTime);
            tvExamTime = (TextView)findViewById(R.id.tvExamTime);
            tvSubjectTypeName = (TextView)findViewById(R.id.tvSubjectTypeName);
            tvSubjectTitle = (TextView)findViewById(R.id.tvSubjectTitle);
            tvSubjectDescription = (TextView)findViewById(R.id.tvSubjectDescription);
            tvUserName = (TextView)findViewById(R.id.tvUserName);
            tvExamState = (TextView)findViewById(R.id.tvExamState);
            tvExamResult = (TextView)findViewById(R.id.tvExamResult);
		    rvItems = (RecyclerView)findViewById(R.id.rvItems);

		    //纵向排列
            LinearLayoutManager ms=new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
            ms.setSmoothScrollbarEnabled(true);         
            rvItems.setLayoutManager(ms);
            //添加默认动画
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
		        
		    Bundle bundle = getIntent().getExtras();
		    userId = bundle.getInt("userId", 0);
		    examResult = (ExamResult) bundle.getSerializable("examResult");
		    
		    // Both a positive userId and a result are needed; otherwise no header is filled and no
		    // request is sent.
		    if(userId>0 && examResult!=null){
		    	// Must be assigned before showResult, which reads planModeId to choose the subject
		    	// description text.
		    	planModeId = examResult.getPlanModeId();
		    	showResult();
		    	if(planModeId==1){
		    		loadResultSubjects();
		    	}else{
		    		loadResultDatums();
		    	}
		    }
		}
		catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Clears whichever adapter exists when the activity goes away; a failure is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		    clearItems();
		}
		catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage());
		}
	}
		
	@Override
	protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
	}
		    
    /**
     * Either adapter may still be null, since only one is created per screen and only after its
     * response arrives.
     */
    private void clearItems(){
		//清除注记内容
		if(datumAdapter!=null)
			datumAdapter.clearEx();
		//清除理论考核内容
		if(subjectAdapter!=null)
			subjectAdapter.clearEx();
    }
    	
    //加载当前考核结果下的所有注记内容
	private void loadResultDatums(){
		//清除内容
		clearItems();
		
		// Only the result id is sent. The reply is a JSON array that Gson parses with the shared
		// datetime format, so the records' Date fields can be read.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resultId", String.valueOf(examResult.getId())));
		HttpUtil.doPost(activity,"","/hw/examResultDatumService/findWithTypeName.action", params, 
				new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
	    		try {
	    			// An empty response leaves datums as it was, so the previous or initial empty
	    			// list is shown; a JSON null parses to null and is replaced below.
	    			if(!Utils.isEmpty(response)){
	    				Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT).create();
	                    java.lang.reflect.Type type = new TypeToken<List<ExamResultDatum>>(){}.getType();
	                    datums = gson.fromJson(response,type);
	            	}
	            	// Keeps datums non-null, so the adapter and the click guard can rely on
	            	// size().
	            	if(datums==null){
	            		datums = new ArrayList<ExamResultDatum>();
	            	}
	            	//显示注记
	            	showResultDatums();
	            	
	    		} catch (Exception e) {
	    			LogUtil.log(TAG,e.getMessage(),e);
	    		}
	        }
            // Server or network failures are only logged; the list is not shown and the request is
            // not retried.
            @Override
            public void onError(Exception ex) {
            	LogUtil.log(TAG,"服务端错误："+ex.getMessage(),ex);
            }
		});
	}	
	
    //加载当前考核结果下的所有理论考核内容
	private void loadResultSubjects(){
		//清除内容
		clearItems();
		
		// Same request shape as loadResultDatums, but sent to the subject service, which returns
		// the questions together with their options.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("resultId", String.valueOf(examResult.getId())));
		HttpUtil.doPost(activity,"","/hw/examResultSubjectService/findWithOptionsByResultId.action", params, 
				new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
	    		try {
	    			if(!Utils.isEmpty(response)){
	    				Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT).create();
	                    java.lang.reflect.Type type = new TypeToken<List<ExamResultSubject>>(){}.getType();
	                    subjects = gson.fromJson(response,type);
	            	}
	            	// Keeps subjects non-null for the adapter and the click guard, as in the datum
	            	// path.
	            	if(subjects==null){
	            		subjects = new ArrayList<ExamResultSubject>();
	            	}
	            	showResultSubjects();
	            	
	    		} catch (Exception e) {
	    			LogUtil.log(TAG,e.getMessage(),e);
	    		}
	        }
            @Override
            public void onError(Exception ex) {
            	LogUtil.log(TAG,"服务端错误："+ex.getMessage(),ex);
            }
		});
	}

    //显示考核结果总表信息
    private void showResult(){
    	// Does nothing when no result is held.
    	if(examResult!=null){
            String orgName = examResult.getOrgName();
            tvOrgName.setText(orgName);
    		String planName = examResult.getPlanName();
            tvPlanName.setText(planName);
            String userName = examResult.getUserName();
            tvUserName.setText(userName);
    		String planDescription = examResult.getPlanDescription();
    		tvPlanDescription.setText(planDescription);
            String planModeName = examResult.getPlanModeName();
            tvPlanModeName.setText(planModeName);
            String classroomName = examResult.getClassroomName();
            tvClassroomName.setText(classroomName);
    		String subjectTypeName = examResult.getSubjectTypeName();
            tvSubjectTypeName.setText(subjectTypeName);
    		String subjectTitle = examResult.getSubjectTitle();
    		tvSubjectTitle.setText(subjectTitle);
    		String subjectDescription = "";
    		// Mode 1 builds the text from subjectMaxCnt, e.g. 20 gives 理论考试，共20题; other modes show
    		// the result's own subject description.
    		if(planModeId==1){
    			subjectDescription = "理论考试，共" + examResult.getSubjectMaxCnt() + "题";
    		}else
    			subjectDescription = examResult.getSubjectDescription();
    		tvSubjectDescription.setText(subjectDescription);
    		
            String planTime = Utils.formatDateTimeRange(examResult.getPlanBeginTime(),examResult.getPlanEndTime());
            tvPlanTime.setText(planTime);
    		
            int stateId = examResult.getStateId();
    		String stateName = examResult.getStateName();
    		//考核开考注记信息
    		Date registerTime = examResult.getRegisterTime();
            int signinStateId = examResult.getSigninStateId();
            String signinStateName = examResult.getSigninStateName();
            Date signinTime = examResult.getSigninTime();
            int signoutStateId = examResult.getSignoutStateId();
            String signoutStateName = examResult.getSignoutStateName();
            Date signoutTime = examResult.getSignoutTime();
            
    		Date examTime = examResult.getExamTime();
    		// The exam time range runs from examTime to signoutTime, so the sign-out moment closes
    		// the range.
    		String examTimeText = Utils.formatDateTimeRange(examTime,signoutTime);
    		tvExamTime.setText(examTimeText);
    		
    		String examState = "";
            // A positive sign-in state shows its name, and a positive sign-out state appends "-"
            // and its name, e.g. names X and Y give X-Y. Without a sign-in, state 1 shows 待签到 and
            // every other state 未签到.
            if(signinStateId>0){ //已签到
            	examState = signinStateName;
            	if(signoutStateId>0)
    	            	examState += "-" + signoutStateName;
            	tvExamState.setText(examState);
            }
            else{ //没有签到
            	if(stateId==1){ //待签到
            		examState = "待签到";
            	}else{
            		examState = "未签到";
            	}
            	tvExamState.setText(examState);
            }
            //考核详细结果
            BigDecimal score = examResult.getScore().setScale(0, RoundingMode.HALF_UP);
            String score2 = score.toString();
            score2 = score2 + "分";
            //判断是否通过，根据分数设置考核结果
    		int passed = examResult.getPassed(); //是否通过：0=否，1=是
    		// Only passed equal to 1 counts as a pass, e.g. a score of 87.6 with passed 1 shows
    		// 88分，通过; any other value gets the 不通过 suffix.
    		if(passed==1){
    			score2 += "，通过";
    		}else{
    			score2 += "，不通过";
    		}
    		tvExamResult.setText(score2);
    	}
    }		
		
    //显示注记信息
    private void showResultDatums() {
	    // Builds a new adapter over the current datums list on each call and swaps it onto the
	    // shared RecyclerView, replacing any earlier adapter; exceptions are only logged.
	    try {
			//创建适配器
	    	datumAdapter = new ExamResultDatumAdapter(activity, R.layout.item_exam_result_datum, 
	    			userId, datums, 0, 0, false);
	    	//注册监听器
	    	datumAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(View view, int position) {
					try{
						// The position is checked against the current datums field before the
						// row's tag is used.
						if(position>=0 && position < datums.size()){
							// The tag is expected to be the adapter's ItemHolder; when it is null
							// the click is ignored.
							ExamResultDatumAdapter.ItemHolder itemHolder = (ExamResultDatumAdapter.ItemHolder)view.getTag();
							if(itemHolder!=null){
								//查看图文内容
								if(itemHolder.typeId==1 && !Utils.isEmpty(itemHolder.fileName)){ //图文
									showImageActivity(itemHolder.fileName);
								}
								else if(itemHolder.typeId==2 && !Utils.isEmpty(itemHolder.icon)){ //视频
									showVideoActivity(itemHolder.icon, itemHolder.lastModified);
								}
							}
						}
					}
					catch (Exception e) {
					    LogUtil.log(TAG, e.getMessage()); 
					}
	    		}
	    	});
	    	//绑定适配器
		    rvItems.setAdapter(datumAdapter);
		    rvItems.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage());
		}	
    }
    
    //显示理论考核信息
    private void showResultSubjects() {
	    try {
			//创建适配器
	    	subjectAdapter = new ExamResultSubjectAdapter(activity, R.layout.item_exam_result_subject, 
	    			userId, subjects, 0, 0, false);
	    	//注册监听器
	    	subjectAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(View view, int position) {
					try{
						// Subject rows only ever open the image viewer, and only when the holder
						// carries a file name.
						if(position>=0 && position < subjects.size()){
							ExamResultSubjectAdapter.ItemHolder itemHolder = (ExamResultSubjectAdapter.ItemHolder)view.getTag();
							if(itemHolder!=null && !Utils.isEmpty(itemHolder.fileName)){
								//查看图文内容
								showImageActivity(itemHolder.fileName);
							}
						}
					}
					catch (Exception e) {
					    LogUtil.log(TAG, e.getMessage()); 
					}
	    		}
	    	});
	    	//绑定适配器
		    rvItems.setAdapter(subjectAdapter);
		    rvItems.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage());
		}	
    }

    //弹出视频查看窗口
 	private void showVideoActivity(String content,Date lastModified){
 		// The same content string yields both the URL and the file name through Utils, and the raw
 		// string is also passed on as contentKey.
 		String url = Utils.toUrl(content);
 		String fileName = Utils.toFileName(content);
 		
 		Intent intent = new Intent(activity, TrainVideoActivity.class);
 		Bundle bundle = new Bundle();
   		bundle.putString("fileName", fileName); 
   		bundle.putString("contentKey", content); 
   		bundle.putString("contentUrl", url);
   		// lastModified travels as epoch milliseconds, and isCos is always false from this screen.
   		bundle.putLong("lastModified", lastModified.getTime()); 
   		bundle.putBoolean("isCos", false);
 		intent.putExtras(bundle);
 		startActivity(intent);
 	}	
 		
 	//弹出图文内容查看窗口
 	private void showImageActivity(String fileName){
		// Only the file name is put into the extras for the image screen.
		Intent intent = new Intent(activity, TrainImageActivity.class);
		Bundle bundle = new Bundle();
	    bundle.putString("fileName", fileName);
		intent.putExtras(bundle);
		startActivity(intent);
 	}	
	
}
