/*
 * Walks a user through a three-step assignment: pick a class, pick one of its lessons, then type a
 * work description and post it. onCreate reads userId and shows the class panel, and loadClasses
 * posts a filtered query whose JSON reply Gson turns into classItems for showClasses to bind. A
 * class click stores selectedClass and hands off to loadLessons/showLessons, and a lesson click
 * stores selectedLesson and reveals the description panel. btnSave calls saveData, which posts the
 * lesson id and text and, on a parsed lesson reply, returns it to the caller and closes.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainClassAdapter;
import com.lordedex.hwas.adapter.TrainLessonAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainConst;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainWorkAssignActivity<T> extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "TrainWorkAssignActivity";

	/**
	 * Colour and alpha handed to StatusBarUtil.setColor in setStatusBar; the overridden
	 * setStatusBar uses these fields instead of fixed values.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	private Toolbar mToolbar;

	private TextView tvActivityTitle;

	/**
	 * Stays 0 unless the launching intent carries a positive "userId" extra, and only a positive
	 * value starts the class query.
	 */
	private int userId = 0;
	/**
	 * Replaced wholesale by each parsed class reply; forced to an empty list rather than null
	 * before the list is bound.
	 */
	private List<TrainClass> classItems;
	private TrainClassAdapter classAdapter;

	private List<TrainClassLesson> lessonItems;
	private TrainLessonAdapter lessonAdapter;
	
	private RecyclerView rvClassItems;
	private RecyclerView rvLessonItems;
	private LinearLayout divClassItems;
	private LinearLayout divLessonItems;
    private LinearLayout divWorkDesc;
    private EditText editWorkDesc;
    private Button btnSave;

	/**
	 * The selection fields carry state between the three panels; saveData posts nothing unless
	 * both are non-null.
	 */
	private TrainClass selectedClass;
	private TrainClassLesson selectedLesson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The whole setup sits in one try, so a failure after setContentView leaves a partly wired
		// screen and only a log entry.
		try {
			//参数设置
			super.onCreate(savedInstanceState); 
			setContentView(R.layout.activity_train_work_assign);
			
			mToolbar = (Toolbar)this.findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
            //获取TextView
            tvActivityTitle = (TextView)this.findViewById(R.id.tvActivityTitle);

    		divClassItems = (LinearLayout) findViewById(R.id.divClassItems);
            rvClassItems = (RecyclerView) findViewById(R.id.rvClassItems);
            divLessonItems = (LinearLayout) findViewById(R.id.divLessonItems);
            rvLessonItems = (RecyclerView) findViewById(R.id.rvLessonItems);
            divWorkDesc = (LinearLayout) findViewById(R.id.divWorkDesc);
            editWorkDesc = (EditText) findViewById(R.id.editWorkDesc);
    		
            btnSave = (Button) this.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(this);
            
            //获取用户ID
            userId = this.getIntent().getExtras().getInt("userId", 0);
            // With userId 0 or negative no request is sent and all three panels keep their
            // layout-file visibility.
            if(userId > 0)
            {
            	tvActivityTitle.setText("选择课程");
            	
	            // Exactly one of the three panels is made VISIBLE per step; INVISIBLE keeps the
	            // hidden panels' layout space.
	            divWorkDesc.setVisibility(View.INVISIBLE);
				divLessonItems.setVisibility(View.INVISIBLE);
				divClassItems.setVisibility(View.VISIBLE);
                
                loadClasses();
	            
            }
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        try
        {
        	// Either adapter is still null if its list was never shown, which clearItems checks
        	// before calling clearEx.
        	clearItems();
        }
        catch(Exception e)
        {
        	LogUtil.log(TAG, e.getMessage());
        }
    }

	@Override
	protected void setStatusBar() 
	{
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}

	@Override
	public void onClick(View v) {
		try
		{
			// btnSave is the only view registered with this listener in the code shown.
			if(v.getId() == R.id.btnSave)
			{
				saveData();
			}
		}
		catch(Exception e)
		{
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void clearItems()
    {
		if(classAdapter != null) classAdapter.clearEx();
		if(lessonAdapter != null) lessonAdapter.clearEx();
	}
    
    //加载班级
    private void loadClasses()
    {
    	// The old adapter is emptied before the request; showClasses later builds a fresh adapter
    	// from the new list.
    	if(classAdapter != null) classAdapter.clearEx();

    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));  
        pairs.add(new BasicNameValuePair("userFilter", String.valueOf(TrainConst.USER_FILTER_TEACHER))); 
        pairs.add(new BasicNameValuePair("typeFilter", String.valueOf(TrainConst.TYPE_FILTER_NOT7))); 
        pairs.add(new BasicNameValuePair("stateFilter", String.valueOf(TrainConst.STATE_FILTER_LEARNING))); 
        pairs.add(new BasicNameValuePair("withCount", "0")); 
        pairs.add(new BasicNameValuePair("subjectId", "0"));
        String serviceUrl = "/hw/trainClassService/findWithNameByFilter.action";
        if(!Utils.isEmpty(serviceUrl))
        {
        	// The reply arrives in onFinish or onError of this listener; the empty second argument
        	// is passed through unchanged.
        	HttpUtil.doPost(activity, "", serviceUrl, pairs, new HttpUtilListener() 
	        {
	           @Override
	           public void onFinish(String response) 
	           {
	        	   try
	        	   {
	                   // An empty reply leaves classItems at its previous value, or null on the
	                   // first call, which the next check turns into an empty list.
	                   if(!Utils.isEmpty(response))
	                   {
	                       //ajax对象
	                       final Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

	                       //对象列表
	                       Type listType = new TypeToken<List<TrainClass>>(){}.getType();
	                       classItems = gson.fromJson(response, listType);
	                   }
	                   
	                   if(classItems == null) classItems = new ArrayList<TrainClass>();
	                   // Runs for every finished reply, so an empty result still binds an empty
	                   // list.
	                   showClasses();
	               }
	        	   catch(Exception e)
	        	   {
	        		   LogUtil.log(TAG, e.getMessage(), e);
	        	   }
	           }
	
	           @Override
	           public void onError(Exception ex) 
	           {
        		   LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
	           }
	        });
        }
    } 

    //显示班级
    private void showClasses()
    {
    	try
    	{
    		// 默认垂直布局
    		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
    		layoutManager.setSmoothScrollbarEnabled(true);
    		rvClassItems.setLayoutManager(layoutManager);
    
    		// The adapter is given the same classItems reference that the click handler indexes
    		// into.
    		classAdapter = new TrainClassAdapter(activity, R.layout.item_train_class, "train_learn", classItems, 0,0, false);

    		classAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
                @Override
                public void onItemClick(View view, int position)
                {
					try
					{
						// Both selections are cleared first so a lesson picked under an earlier
						// class cannot be saved against a new one.
						selectedClass = null;
						selectedLesson = null;

						// An out-of-range position leaves both selections null and the panels
						// unchanged.
						if(position >= 0 && position < classItems.size()) 
						{
                            selectedClass = classItems.get(position);

							divWorkDesc.setVisibility(View.INVISIBLE);
							divClassItems.setVisibility(View.INVISIBLE);
							divLessonItems.setVisibility(View.VISIBLE);

		                    tvActivityTitle.setText("选择课次");
                            // loadLessons reads selectedClass.getId(), so selectedClass must be
                            // assigned before this call.
                            loadLessons();
						}
					}
					catch(Exception e)
					{
						LogUtil.log(TAG, e.getMessage());
					}
				}
			});

            rvClassItems.setAdapter(classAdapter);
            rvClassItems.setItemAnimator(new DefaultItemAnimator());
            rvClassItems.addItemDecoration(new SpacesItemDecoration(0));
        }
    	catch(Exception e)
    	{
    		LogUtil.log(TAG, e.getMessage());
    	}
	    
	}
	
	//加载课次
    private void loadLessons()
    {
    	// Unlike loadClasses, the existing lesson adapter is not cleared here; showLessons
    	// replaces it once the reply arrives.
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("teacherId", String.valueOf(userId)));  
        // selectedClass is non-null here because the only caller assigns it just before calling.
        pairs.add(new BasicNameValuePair("classId", String.valueOf(selectedClass.getId()))); 
        String serviceUrl = "/hw/trainClassLessonService/findNeedAssignWorkByTeacherIdAndClassId.action";
        
        HttpUtil.doPost(activity, "", serviceUrl, pairs, new HttpUtilListener() 
        {
           @Override
           public void onFinish(String response) 
           {
        	   try
        	   {
                   if(!Utils.isEmpty(response))
                   {
                       //ajax对象
                       final Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

                       //对象列表
                       Type listType = new TypeToken<List<TrainClassLesson>>(){}.getType();
                       lessonItems = gson.fromJson(response, listType);
                   }
                   
                   // Same fallback as for classes: an empty or unparsable-to-null reply still
                   // shows an empty lesson list.
                   if(lessonItems == null) lessonItems = new ArrayList<TrainClassLesson>();
                   showLessons();
               }
        	   catch(Exception e)
        	   {
        		   LogUtil.log(TAG, e.getMessage(), e);
        	   }
           }

           @Override
           public void onError(Exception ex) 
           {
    		   LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
           }
        });
    }
    
    //显示课次
    private void showLessons()
    {
    	// Guards against a lesson reply arriving when no class is selected.
    	if(selectedClass != null && lessonItems != null)
    	{
    		// 默认垂直布局
    		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
    		layoutManager.setSmoothScrollbarEnabled(true);
    		rvLessonItems.setLayoutManager(layoutManager);
    
    		lessonAdapter = new TrainLessonAdapter(activity, R.layout.item_train_lesson, lessonItems);

    		lessonAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
                @Override
                public void onItemClick(View view, int position)
                {
					try
					{
						// Only the lesson selection is reset; selectedClass stays so the save step
						// can still check it.
						selectedLesson = null;

						if(position >= 0 && position < lessonItems.size()) 
						{
                            selectedLesson = lessonItems.get(position);

                            // Both selections must be present before the description panel is
                            // shown, matching the check saveData makes.
                            if(selectedClass != null && selectedLesson != null)
    						{
								divClassItems.setVisibility(View.INVISIBLE);
								divLessonItems.setVisibility(View.INVISIBLE);
								divWorkDesc.setVisibility(View.VISIBLE);
			                    tvActivityTitle.setText("作业内容");
    						}
						}
					}
					catch(Exception e)
					{
						LogUtil.log(TAG, e.getMessage());
					}
				}
			});

            rvLessonItems.setAdapter(lessonAdapter);
            rvLessonItems.setItemAnimator(new DefaultItemAnimator());
            rvLessonItems.addItemDecoration(new SpacesItemDecoration(0));
    	}
    }

    //保存
    private void saveData()
    {
    	// No emptiness check is made, so a blank description is posted as an empty string.
    	String workDesc = editWorkDesc.getText().toString();
    	if(workDesc == null) workDesc = "";
    	
    	// Without both selections the method returns silently, with no request and no message.
    	if(selectedClass != null && selectedLesson != null)
    	{
	    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	        // Only the lesson id and the description are posted; the class id is not sent.
	        pairs.add(new BasicNameValuePair("id", String.valueOf(selectedLesson.getId())));  
	        pairs.add(new BasicNameValuePair("workDesc", workDesc)); 
	        String serviceUrl = "/hw/trainClassLessonService/assignWork.action";
	        
	        HttpUtil.doPost(activity, "", serviceUrl, pairs, new HttpUtilListener() 
	        {
	           @Override
	           public void onFinish(String response) 
	           {
	        	   try
	        	   {
	                   // An empty reply shows no dialog and leaves the screen open.
	                   if(!Utils.isEmpty(response))
	                   {
	                       //ajax对象
	                       final Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

	                       //单个对象
	                       Type lessonType = new TypeToken<TrainClassLesson>(){}.getType();
	                       // The reply is read as a single TrainClassLesson, not a list as in the
	                       // two load methods.
	                       TrainClassLesson newItem = gson.fromJson(response, lessonType);
	                       
		                   if(newItem != null)
		                   {
				               Intent intent = new Intent();
				               Bundle bundle = new Bundle();
				               // The caller reads the updated lesson from the "trainLesson" extra;
				               // putSerializable requires TrainClassLesson to be Serializable.
				               bundle.putSerializable("trainLesson", newItem);
				               intent.putExtras(bundle);
				               
				               setResult(RESULT_OK, intent);
				               // setResult comes before finish so RESULT_OK and the extra reach
				               // the caller.
				               TrainWorkAssignActivity.this.finish();
		                   }
		                   else
		                   {
							DialogUtils.alert(activity, "保存失败");
		                   }
	                   }       
               }
        	   catch(Exception e)
        	   {
        		   LogUtil.log(TAG, e.getMessage(), e);
				   // A parse or other failure in onFinish gets the same "保存失败" alert as a network
				   // error.
				   DialogUtils.alert(activity, "保存失败");

        	   }
           }

           @Override
           public void onError(Exception ex) 
           {
    		   LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			   // Network or server errors keep the screen open so the user can press save again.
			   DialogUtils.alert(activity, "保存失败");

           }
        });
    	}
    }
	
	
}
