/*
 * Lists training classes fetched from the server for one user and action, then opens a follow-up
 * screen chosen by that action when a class is tapped. onCreate reads the user id, action, title
 * and three filters from the extras. Only when userId > 0 and action is non-empty does it settle
 * the title and call loadData. loadData posts the filters over HttpUtil, and its onFinish callback
 * parses the JSON into items and calls showData. showData builds the adapter and the click
 * routing, and showActivity forwards the tapped class together with userId, action and title.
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

public class TrainClassActivity extends BaseActivity {
	private static final String TAG = TrainClassActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private RecyclerView rvItems;
	private TrainClassAdapter adapter;

	private List<TrainClass> items;
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private int userId = 0;
	private String action = "";
	private String title = "";

	private int userFilter = 0;
	private int typeFilter = 0;
	private int stateFilter = 0;
	private int subjectId = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_train_class);

	        mToolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(mToolbar);

	        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
	        rvItems = (RecyclerView) findViewById(R.id.rvItems);

	        Bundle bundle = getIntent().getExtras();
	        
	        // Missing extras fall back to 0 or an empty string, and a zero userId or empty action
	        // stops loading below.
	        userId = bundle.getInt("userId", 0);
	        action = bundle.getString("action", "");
	        title = bundle.getString("title", "");
			userFilter = bundle.getInt("userFilter", 0);
			typeFilter = bundle.getInt("typeFilter", 0);
			stateFilter = bundle.getInt("stateFilter", 0);
			subjectId = bundle.getInt("subjectId", 0);

			if (userId > 0 && !Utils.isEmpty(action)) {
				// A title passed in by the caller wins; the action-based default is used only when
				// none is given, and an unrecognised action leaves the title empty.
				if(Utils.isEmpty(title)){
					if (action.equals("train_student")) {
						title = "可报名的培训班";
					} else if (action.equals("train_signin")) {
						title = "可签到的培训班";
					} else if (action.equals("train_look")) {
						title = "可点名的培训班";
					} else if (action.equals("train_learn")) {
						title = "可上课学习的培训班";
					} else if (action.equals("train_submit")) {
						title = "可交作业的培训班";
					} else if (action.equals("train_correct")) {
						title = "可批作业的培训班";
					} else if (action.equals("train_reward")) {
						title = "奖励卡";
					} else if (action.equals("train_comment_teacher")) {
						title = "可评价老师的培训班";
					} else if (action.equals("train_comment_student")) {
						title = "可评价学生的培训班";
					}
				}
	        	tvActivityTitle.setText(title);
	        	
	        	loadData();
			}

		} catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
		}
	
    }
	@Override
	protected void onDestroy() {
        super.onDestroy();
        try {
	        if (adapter != null)
	        	adapter.clearEx();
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

    private void loadData() {
        // The old adapter's resources are released before the request, because showData replaces
        // the adapter with a new one.
        if (adapter != null)
            adapter.clearEx();

        String withCount = "0";
        // Only the student-comment action asks the server to include counts ("1"); every other
        // action sends "0".
        if(action.equals("train_comment_student")){
            withCount = "1";
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("userFilter", String.valueOf(userFilter)));
        params.add(new BasicNameValuePair("typeFilter", String.valueOf(typeFilter)));
        params.add(new BasicNameValuePair("stateFilter", String.valueOf(stateFilter)));
        params.add(new BasicNameValuePair("withCount", withCount));

        String actionName = "/hw/trainClassService/findWithNameByFilter.action";

        if(!Utils.isEmpty(actionName)){
            String className = "";
            HttpUtil.doPost(activity, className, actionName, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        // An empty response skips parsing, and a null result is replaced by an
                        // empty list, so showData and the click handler always get a non-null
                        // items list.
                        if(!Utils.isEmpty(response)){
                            // Dates in the JSON are parsed with the app-wide
                            // Const.DATETIME_FORMAT, which must match the server's date format or
                            // the parse throws and is logged.
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            items = gson.fromJson(response, new TypeToken<List<TrainClass>>(){}.getType());
                        }
                        if(items == null){
                            items = new ArrayList<TrainClass>();
                        }

                        showData();

                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed request is only logged, so the list stays empty and no adapter is
                    // set.
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                }
            });
        }
    }

	private void showData(){
		try {
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(layoutManager);

			// The action is handed to the adapter along with the row layout and the fetched items.
			adapter = new TrainClassAdapter(activity, R.layout.item_train_class, action, items, 0, 0, false);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
		        @Override
				public void onItemClick(View view, int position) {
					try {
				        // The bounds check guards against positions that no longer match items,
				        // such as a click during a reload.
				        if (position >= 0 && position < items.size()) {
							TrainClass item = items.get(position);
							if (action.equals("train_signin")) {
								showActivity(TrainSigninActivity.class, item);
							} else if (action.equals("train_learn")) {
								int typeId = item.getTypeId();
								// Type 7 classes open QTrainLessonActivity; every other type opens
								// TrainLessonActivity.
								if (typeId == 7) {
									showActivity(QTrainLessonActivity.class, item);
								} else {
									showActivity(TrainLessonActivity.class, item);
								}
							} else if (action.equals("train_look")) {
								showActivity(TrainLessonActivity.class, item);
							} else if (action.equals("train_comment_student")
									|| action.equals("train_comment_teacher")) {
								showActivity(TrainCommentActivity.class, item);
							} else {
								// Actions without a dedicated screen, such as train_student or
								// train_submit, only show an alert with the class name and the
								// action.
								DialogUtils.alert(activity, items.get(position).getName() + " " + action);
							}
				        }
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage());
					}
				}
			});
			rvItems.setAdapter(adapter);

			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));

		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void showActivity(Class<?> Class, TrainClass item) {
		Intent intent = new Intent(activity, Class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainClass", item);
		// The class id is sent as a plain int next to the serialized class, so the next screen can
		// read either.
		bundle.putInt("classId", item.getId());
		bundle.putInt("userId", userId);
		// Action and title are forwarded so that the next screen can branch and label itself the
		// same way as this list.
		bundle.putString("action", action);
		bundle.putString("title", title);

		intent.putExtras(bundle);
		startActivity(intent);
	}
}
