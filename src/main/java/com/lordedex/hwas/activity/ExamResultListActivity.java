/*
 * Lists one user's exam results for an organization and opens the detail screen for a tapped row.
 * onCreate takes the userId and a serialized root organization from the intent and collects its
 * children's names for a bottom selection dialog. It then calls loadResult, which posts the org
 * id, the user id and a fixed plan state, parses the JSON list and binds a new adapter. Picking a
 * different organization in the dialog updates orgId and orgName and reloads.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ExamResultAdapter;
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

//考核结果列表
public class ExamResultListActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = ExamResultListActivity.class.getSimpleName(); //打印Log的标记 
	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private FrameLayout divSelectOrg;
    private RecyclerView rvItems;
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	/**
	 * Defaults to 1 and the name 平台 until onCreate copies them from the root organization; both
	 * feed loadResult's request and its title.
	 */
	private int orgId = 1; //组织ID
	private String orgName = "平台"; //组织名称
	private int userId = 0;
	private Organization rootOrg;
    //可以选择的机构Id、名称信息
	private List<Organization> orgs;
	private String[] orgNames;
    //人员考核结果
 	private List<ExamResult> results = new ArrayList<ExamResult>();
	private ExamResultAdapter resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  		
		try{
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_exam_result_list);
		    mToolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(mToolbar);
		    //设置标题内容
		    tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
		    divSelectOrg = (FrameLayout)findViewById(R.id.divSelectOrg);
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
		    rootOrg = (Organization) bundle.getSerializable("rootOrg");		
		    // Nothing loads unless both a positive userId and a root organization arrive.
		    if(userId>0 && rootOrg!=null){
			    orgId = rootOrg.getId();
			    orgName = rootOrg.getName();
			    orgs = rootOrg.getChildren();
//			    可以选择的机构名称集合
			    if(orgs!=null){ //存在可以选择的下级机构
			    	orgNames = new String[orgs.size()];
		    		for(int i=0;i<orgs.size();i++){
		    			Organization org = orgs.get(i);
		    			orgId = org.getId();
		    			orgName = org.getName();
		    			orgNames[i] = orgName;
		    		}
		    		// With one child or none there is nothing to choose, so the selector is
		    		// neither made visible here nor given a listener.
		    		if(orgs.size()>1){ //超过一个可以选择的下级机构
				        divSelectOrg.setVisibility(View.VISIBLE);
				        divSelectOrg.setOnClickListener(this);		    			
		    		}
			    }
				loadResult();
		    }
		}
		catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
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
	    
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){
				// The only view this activity registers for clicks is the organization selector.
				case R.id.divSelectOrg: //选择组织机构
					selectOrg();
				break;
			}			
		} catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage());
		}
	}
	
    private void clearItems(){
		//清除结果内容
		if(resultAdapter!=null)
			resultAdapter.clearEx();
    }
    	
	private void selectOrg(){
		// The dialog shows orgNames in order, so which is the index into both arrays.
		DialogUtils.selectAtBottom(activity, orgNames, new DialogInterface.OnClickListener() {                 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
				try{
				    // which is bounded by the length of orgNames, which equals the size of orgs,
				    // so orgs.get cannot go out of range.
				    if(which>=0 && which<orgNames.length){
				    	Organization org = orgs.get(which);
				    	int newOrgId = org.getId();
				    	// Choosing the organization already shown does nothing, which avoids a
				    	// repeat request.
				    	if(newOrgId!=orgId){
				    		orgId = newOrgId;
				    		orgName = org.getName();
				    		loadResult();
				    	}	
				    }
				}
				catch (Exception e) {
				    LogUtil.log(TAG, e.getMessage());
				}		
		    }
		});
	}
		
    //加载当前机构下的考核结果
	private void loadResult(){
		// The title becomes the organization name followed by 评测, and it is set before the
		// request, so it changes even if loading fails.
		tvActivityTitle.setText(orgName + "评测");
		//清除结果内容
		clearItems();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orgId",String.valueOf(orgId)));
		params.add(new BasicNameValuePair("userId",String.valueOf(userId)));
		// Plan state is fixed to 5 for every request, so only results of plans in that state come
		// back.
		params.add(new BasicNameValuePair("planStateId","5")); //培训计划状态=5
		HttpUtil.doPost(activity,"","/hw/examResultService/findByUserId.action", params, 
				new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
	    		try {
	    			// An empty response keeps the previous results list; a JSON null is replaced
	    			// by an empty list below, so the adapter always gets a non-null list.
	    			if(!Utils.isEmpty(response)){
	    				Gson gson = new GsonBuilder()
	                                .setDateFormat(Const.DATETIME_FORMAT).create();
	                    java.lang.reflect.Type type = new TypeToken<List<ExamResult>>(){}.getType();
	                    results = gson.fromJson(response,type);
	            	}
	            	if(results==null){
	            		results = new ArrayList<ExamResult>();
	            	}
	            	//显示结果清单
	            	showResult();
	            	
	    		} catch (Exception e) {
	    			LogUtil.log(TAG,e.getMessage(),e);
	    		}
	        }
            @Override
            public void onError(Exception ex) {
            	// Failures are only logged; the earlier list stays cleared and the request is not
            	// retried.
            	LogUtil.log(TAG,"服务端错误："+ex.getMessage(),ex);
            }
		});
	}	

    //显示考核结果
    private void showResult() {
	    // Creates a new adapter for each load and replaces the previous one on the RecyclerView;
	    // exceptions are only logged.
	    try {
			//创建适配器
	    	resultAdapter = new ExamResultAdapter(activity, R.layout.item_exam_result, 
	    			userId, results, 0, 0, false);
	    	//注册监听器
	    	resultAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(View view, int position) {
					try{
						// Checks the position against the current list before indexing it.
						if(position>=0 && position < results.size()){
							ExamResult result = results.get(position);
							showActivity(result);
						}
					}
					catch (Exception e) {
					    LogUtil.log(TAG, e.getMessage()); 
					}
	    		}
	    	});
	    	//绑定适配器
		    rvItems.setAdapter(resultAdapter);
		    rvItems.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    LogUtil.log(TAG, e.getMessage());
		}	
    }
    	
    //显示考核结果详细信息
 	private void showActivity(ExamResult item){
     	// Passes the same userId and the tapped result; the detail screen shows data only when the
     	// userId is positive and the result is present.
     	Intent intent = new Intent(activity, ExamResultInfoActivity.class);
     	Bundle bundle = new Bundle();
 		bundle.putInt("userId", userId);	  					        		
 		bundle.putSerializable("examResult", item); 
 		intent.putExtras(bundle);
 		startActivity(intent);			
 	}
 	
}
