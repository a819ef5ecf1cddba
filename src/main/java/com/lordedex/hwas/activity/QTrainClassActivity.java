/*
 * Fetches and lists the online training classes a user can enroll in or study, and opens the
 * lesson screen for a tapped class. onCreate reads the user id, action, title, subject and article
 * category from the launching intent's extras, fills in a default title and calls loadData only
 * when userId is positive and action is non-empty. loadData picks the service URL and filters from
 * action and posts them through HttpUtil. Its onFinish parses the JSON into items and calls
 * showData, which builds the adapter over that same list. Clicks index into items and hand the
 * chosen class to showActivity.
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
import com.lordedex.hwas.adapter.TrainClassAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainConst;
import com.lordedex.hwas.util.Const;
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

public class QTrainClassActivity extends BaseActivity {
	
	// 日志标记
	private static final String TAG = "QTrainClassActivity";
	
	private Toolbar mToolbar;
	/**
	 * Colour and alpha handed to StatusBarUtil in setStatusBar.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	
	private int userId = 0;
	/**
	 * Selects the request in loadData: "train_learn" or "train_student". Any other value leaves
	 * the URL empty, so no request is sent and nothing is shown.
	 */
	private String action = "";
	private String title = "";
	
	private RecyclerView rvItems;
	private List<TrainClass> items;
	private TrainClassAdapter adapter;
	
	private TextView tvActivityTitle;
	
	/**
	 * Sent only for train_student. It stays 0 when the extra is absent.
	 */
	private int subjectId = 0;
	private int articleCategoryId = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_qtrain_class);
            
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            
            Bundle bd = getIntent().getExtras();
    		// Without extras every field keeps its default, so userId stays 0 and nothing is
    		// loaded.
    		if(bd != null) {
    			userId = bd.getInt("userId", 0);
    			action = bd.getString("action", "");
    			title = bd.getString("title", "");
    			subjectId = bd.getInt("subjectId", 0);
    			articleCategoryId = bd.getInt("articleCategoryId", 0);
    		}
            if(userId > 0 && !Utils.isEmpty(action)) {
            	// A title from the extras wins. A default is chosen from action only when the
            	// title is empty, and for other actions it stays empty.
            	if(Utils.isEmpty(title))
            	{            		
            		if(action.equals("train_student")){
            			title = "可报名的在线课程";
            		}
            		else if(action.equals("train_learn")){
            			title = "可学习的在线课程";
            		}
            	}
        		tvActivityTitle.setText(title);
        		
            	loadData();
            }
            
        } catch (Exception e) {
            // Any failure here, including in setContentView, is only logged, and the screen keeps
            // whatever was built before it.
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// The adapter is created only after a successful response, so it may still be null
			// here.
			if(adapter != null){
				adapter.clearEx();
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
    }

	// 载入数据
	private void loadData(){
		// Empties the previous adapter before a reload. The items field itself is replaced only
		// when a non-empty response arrives.
		if(adapter != null) {
			adapter.clearEx();
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		
		String url = "";
		// Learning classes are requested with user, type and state filters.
		if(action.equals("train_learn")){
			String withTrainStudyStages = (action.equals("train_comment_student"))?"1":"0";
			params.add(new BasicNameValuePair("userFilter", String.valueOf(TrainConst.USER_FILTER_ALL)));
	    	params.add(new BasicNameValuePair("typeFilter", String.valueOf(TrainConst.TYPE_FILTER_ONLY7)));
	    	params.add(new BasicNameValuePair("stateFilter", String.valueOf(TrainConst.STATE_FILTER_LEARNING)));    	
	    	params.add(new BasicNameValuePair("withCount", withTrainStudyStages));
			url = "/hw/trainClassService/findWithNameByFilter.action";
		}
		else if(action.equals("train_student")){
			params.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
			params.add(new BasicNameValuePair("articleCategoryId", String.valueOf(articleCategoryId)));
			url = "/hw/trainClassService/findWithNameBySubjectId7.action";
		}
		if(!Utils.isEmpty(url)){
			HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			    @Override
			    public void onFinish(String response) {
			    	try {
			            if(!Utils.isEmpty(response)) {
			            	// Dates in the JSON are parsed with Const.DATETIME_FORMAT. If fromJson
			            	// throws, the catch below only logs it and showData is not called.
			            	Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
				            items = gson.fromJson(response , new TypeToken<List<TrainClass>>(){}.getType());
						}
			            // An empty response leaves items null, or at its earlier value. Null is
			            // replaced by an empty list so the adapter and the click handler always
			            // get a list.
			            if(items==null) items = new ArrayList<TrainClass>();
			            showData();
			    	} catch (Exception e) {
			            LogUtil.log(TAG, e.getMessage(), e);
			        }
			    }
			    @Override
			    public void onError(Exception e) {
			    	// On a request error only a log entry is written, and the list is never shown.
			    	LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
			    }
			});
		}
	}
	
	// 显示数据
	private void showData(){
		try {
			LinearLayoutManager rvLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			rvLayoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(rvLayoutManager);
			
			// The adapter gets the same items list the click handler indexes, so adapter positions
			// match list indexes.
			adapter = new TrainClassAdapter(activity, R.layout.item_train_class, action, items, 0, 0, false);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
	            @Override
	            public void onItemClick(View view, int position) {
	                try {
	                    // Ignores positions outside the list, such as -1, so items.get cannot
	                    // throw here.
	                    if(position>=0 && position<items.size())
	                    {
	                    	TrainClass item = items.get(position);
	    					showActivity(item);
	                    }
	                }
	                catch (Exception e) {
	                	LogUtil.log(TAG, e.getMessage());
	                }
	            }
			});
			rvItems.setAdapter(adapter);
			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));
		}
		catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	// 跳转到课时页面
	private void showActivity(TrainClass trainClass){
		// The lesson screen receives the whole class object plus its id, along with this screen's
		// user id, action and title unchanged.
		Intent intent=new Intent(activity, QTrainLessonActivity.class);      
    	Bundle bundle=new Bundle();
    	bundle.putSerializable("trainClass", trainClass);
    	bundle.putInt("classId", trainClass.getId());
    	bundle.putInt("userId", userId);
    	bundle.putString("action", action);
    	bundle.putString("title", title);
    	intent.putExtras(bundle);      
    	startActivity(intent);
	}
	
}
