/*
 * Shows one training class with its lessons for a user, loaded from the server, and turns taps on
 * lesson buttons into enrolment, payment, opening a live group, or opening chat and content
 * screens. onCreate takes userId, classId and trainClass from the intent extras and calls loadData
 * only when both ids are positive; the server reply replaces trainClass and showData builds the
 * list from it. Enrolment runs doStudent, then submitStudent, which keeps the returned record in
 * tcs and then either marks the lesson paid through payResult or opens PayActivity, whose OK
 * result also ends in payResult. selectedLesson is set by each list tap and read by every later
 * step.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainLessonDetailAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainClassStudent;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QTrainLessonActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = QTrainLessonActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches to recognise the return from PayActivity.
	 */
	private static final int REQ_PAY = 10104;
	
	private Toolbar mToolbar;
	/**
	 * Colour and alpha that setStatusBar applies: transparent with alpha 0.
	 */
	private int mColor = Color.TRANSPARENT;
	private int mAlpha = 0;
	
	/**
	 * Class-level chat entry; it stays hidden unless the loaded class has a non-empty group id.
	 */
	private ViewGroup divTimMsgs;
	private ImageView ivTimMsgs,ivTimBadgeMsg;
	
	private int userId = 0;
	private int classId = 0;
	/**
	 * Group id of the whole class; the empty default means the chat entry does nothing when
	 * tapped.
	 */
	private String timGroupId0 = "";
	private TrainClass trainClass;
	/**
	 * Null after a header tap, so showActivity then sends only class-level extras and no lesson
	 * extras.
	 */
	private TrainClassLesson selectedLesson = null;
	
	private ImageLoader il = null;
	private ImageView ivIcon;
	private TextView tvTitle,tvTypeName,tvTeacherName;
	private RecyclerView rvItems;
	private List<TrainClassLesson> items;
	private TrainLessonDetailAdapter adapter;
	
	/**
	 * Read from the default SharedPreferences under Const.KEY_IS_TEACHER, defaulting to 0, and
	 * passed to the adapter.
	 */
	private int isTeacher = 0;
	private int teacherId = 0;
	/**
	 * Passed to the adapter as is; nothing in this class changes it from false.
	 */
	private boolean timOnline = false;

	private SharedPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup sits inside one try, so any exception, such as getExtras returning null, is
		// only logged and the screen stays partly set up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_qtrain_lesson);
			
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			il = new ImageLoader(activity, 0, 0, false);
			
			divTimMsgs = (ViewGroup) findViewById(R.id.divTimMsgs);
			ivTimMsgs = (ImageView) findViewById(R.id.ivTimMsgs);
			ivTimBadgeMsg = (ImageView) findViewById(R.id.ivTimBadgeMsg);
			
			ivIcon = (ImageView) findViewById(R.id.ivIcon);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTypeName = (TextView) findViewById(R.id.tvTypeName);
			tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
			rvItems = (RecyclerView) findViewById(R.id.rvItems);
			
			// Hidden at first; loadData makes it visible only once the reply carries a group id.
			divTimMsgs.setVisibility(View.GONE);
			divTimMsgs.setOnClickListener(this);
			
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			String key = Const.KEY_IS_TEACHER;
			isTeacher = pref.getInt(key, 0);
			
			Bundle b = getIntent().getExtras();
			userId = b.getInt("userId",0);
			classId = b.getInt("classId",0);
			trainClass = (TrainClass) b.getSerializable("trainClass");
			
			// If either id is not positive, nothing is fetched and the list never gets an adapter.
			if (userId > 0 && classId > 0) {
				loadData();
			}
						
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader and the adapter are each released separately; adapter is still null if data
		// never loaded.
		try {
			if (il != null) {
				il.clearEx();
			}
			if (adapter != null) {
				adapter.clearEx();
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void setStatusBar(){
    	StatusBarUtil.setColor(activity, mColor, mAlpha);
    	StatusBarUtil.setDarkMode(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.divTimMsgs) {
				selectedLesson = null;
				if (trainClass != null) {
					if (!Utils.isEmpty(timGroupId0)) {
						showMsgActivity("room_chat","在线聊天",timGroupId0);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result counts, so a cancelled payment leaves the lesson marked enrolled but
		// unpaid.
		if (requestCode == REQ_PAY) {
			if (resultCode == Activity.RESULT_OK) {
			    try {
					payResult();
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(),e);
				}
			}
		}
	}
	
	/**
	 * Posts userId and classId, then parses the JSON reply into a TrainClass using
	 * Const.DATETIME_FORMAT for dates. An empty reply skips showData entirely, while a reply that
	 * parses to null keeps the previous trainClass and still calls showData.
	 */
	private void loadData(){
		String url = "/hw/trainClassService/getWithNameAndMyStudentedLessons.action";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						TrainClass item = gson.fromJson(response, new TypeToken<TrainClass>(){}.getType());
						if (item != null) {
							trainClass = item;

							// Kept so that item taps can compare it with userId to recognise the
							// class teacher.
							teacherId = trainClass.getTeacherId();

							timGroupId0 = trainClass.getTimGroupId();
							if (!Utils.isEmpty(timGroupId0)){
								divTimMsgs.setVisibility(View.VISIBLE);
							}
						}
						showData();
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			}
		});
	}

	/**
	 * Runs after each successful load and builds a new layout manager and adapter each time, and
	 * it adds a further SpacesItemDecoration on every call.
	 */
	private void showData() {
		if (trainClass != null) {
			String title = trainClass.getName();
			tvTitle.setText(title);

			String typeName = trainClass.getTypeName();
			tvTypeName.setText("类型：" + typeName);

			String teacherName = trainClass.getTeacherName();
			// An empty teacher name is shown as the platform label instead.
			if (Utils.isEmpty(teacherName)) {
				teacherName = "平台";
			}
			tvTeacherName.setText("老师：" + teacherName);

			String icon = trainClass.getIcon();
			Date lastModified = trainClass.getLastModified();
			// A remote icon needs both a path and lastModified; otherwise a bundled drawable is
			// shown.
			if (!Utils.isEmpty(icon) && lastModified != null) {
				String fname = Utils.toFileName(icon);
				String url = Utils.toUrl(icon);
				il.loadUrl(ivIcon, fname, url, lastModified);
			} else {
				String fname = "train_class_face04";
				il.loadRes(ivIcon, fname);
			}

			// items is the list given to the adapter and the one that tap positions and
			// showActivity's id lists index into.
			items = trainClass.getLessons();
			if (items == null) {
				items = new ArrayList<TrainClassLesson>();
			}

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			linearLayoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(linearLayoutManager);

			adapter = new TrainLessonDetailAdapter(activity, R.layout.item_train_lesson_detail,
					items, userId, teacherId, isTeacher, timOnline);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {

						selectedLesson = null;
						// The range check drops a position that no longer fits the list.
						if (position >= 0 && position < items.size()){
							selectedLesson = items.get(position);
							if (selectedLesson != null) {

								String timGroupId = selectedLesson.getTimGroupId();

								// Specific button ids are checked first. A tap anywhere else opens
								// the lesson content only for the class teacher (userId equals
								// teacherId) or for a lesson with getMyStudented() above 0, and
								// otherwise does nothing.
								if (view.getId() == R.id.btnJoin || view.getId() == R.id.btnPay) {

									doStudent(view.getId());

                                } else if (view.getId() == R.id.btnStart) {

                                    doStart();

                                } else if (view.getId() == R.id.btnTeach) {

                                    showMsgActivity("room_teach","在线讲课",timGroupId);

                                } else if (view.getId() == R.id.btnLearn) {

                                    showMsgActivity("room_learn","在线听课",timGroupId);

								} else if (view.getId() == R.id.btnLook) {

										showMsgActivity("room_look","在线学习",timGroupId);

									} else if (userId == teacherId){

									showContentActivity("train_learn","课程学习");

								} else if (selectedLesson.getMyStudented() > 0) {

									showContentActivity("train_learn","课程学习");

								}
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
		}
	}

	/**
	 * vid only chooses the question text; join and pay both go on to submitStudent. The tip adds
	 * the price between the currency signs, so a price printed as 50 reads ¥50元.
	 */
	private void doStudent(int vid){
		String btnText = "确定报名该课次吗？";
		if (vid == R.id.btnPay) {
			btnText = "确定支付该课次吗？";
		}
        String tip = "¥" + selectedLesson.getPrice() + "元";
		DialogUtils.confirmWithFocusAndCancel(activity, "确认", btnText, tip, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					try {
						submitStudent();
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage(),e);
					}
				}
			});
	}
	/**
	 * Needs trainClass and selectedLesson to be set. It sends stateId 1 and the class's
	 * leastCorrectCount as requestCorrectCount together with the class, lesson and user ids.
	 */
	private void submitStudent(){

		int leastCorrectCount = trainClass.getLeastCorrectCount();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		params.add(new BasicNameValuePair("lessonId", String.valueOf(selectedLesson.getId())));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("stateId", "1"));
		params.add(new BasicNameValuePair("requestCorrectCount", String.valueOf(leastCorrectCount)));

		String url = "/hw/trainClassStudentService/set.action";
		HttpUtil.doPost(activity, "报名中", url, params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {

					boolean ok = false;

					try {
						if (!Utils.isEmpty(response)){

							Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							// Stored in the field so that doPay and payResult can read the
							// enrolment later.
							tcs = gson.fromJson(response, new TypeToken<TrainClassStudent>(){}.getType());

							if (tcs != null) {

								// ok becomes true only when the reply parsed and all three objects
								// exist; in every other case the failure alert below is shown.
								if (trainClass != null && selectedLesson != null && adapter != null){

									ok = true;

									// The counts go up locally, for example 12 becomes 13, and the
									// list is refreshed without reloading from the server.
									long studentCount = trainClass.getStudentCount()+1;
									trainClass.setStudentCount(studentCount);

									studentCount = selectedLesson.getStudentCount()+1;
									selectedLesson.setStudentCount(studentCount);
									selectedLesson.setMyStudented(1);
									selectedLesson.setMyPayed(0);

									adapter.notifyDataSetChanged();

									// A record in state 2 with a join fee of exactly 0 is treated
									// as paid at once; any other record goes to the payment
									// screen.
									if (tcs.getStateId() == 2 && tcs.getJoinFee().doubleValue() == 0.00d){
										payResult();
									} else {
										doPay();
									}
								}
							}
						}

						if (!ok){
							DialogUtils.alert(activity, "报名失败");
						}

			        } catch(Exception e) {
			        	LogUtil.log(TAG, e.getMessage(), e);
			        	DialogUtils.alert(activity, "报名出错");
			        }
				}
				@Override
				public void onError(Exception ex) {
		        	LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
					DialogUtils.alert(activity, "报名失败");
				}
	        });
	        
	}

	private TrainClassStudent tcs = null;
	/**
	 * Modes 1 and 2 are kept as returned, and any other value becomes mode 3 with the WeChat
	 * label; for example payModeId 0 is sent as 3.
	 */
	private void doPay(){

		if (tcs != null){

			int payModeId = 3;
			String payModeName = "微信支付";
			if (tcs.getPayModeId() == 1){
				payModeId = tcs.getPayModeId();
				payModeName = "钱包支付";
			} else if (tcs.getPayModeId() == 2){
				payModeId = tcs.getPayModeId();
				payModeName = "支付宝";
			}

			Intent intent = new Intent(activity, PayActivity.class);
			Bundle b = new Bundle();
			b.putInt("userId", userId);
			b.putInt("payModeId", payModeId);
			b.putString("payModeName", payModeName);
			b.putString("bizType", "培训班报名");
			b.putString("bizTbl", "TrainClassStudent");
			b.putInt("bizId", tcs.getId());
			b.putString("bizNo", tcs.getJoinNo());
			// The join fee is sent as a double, and it is the same value that submitStudent
			// compared with 0.
			b.putDouble("bizFee", tcs.getJoinFee().doubleValue());
			b.putString("payTransactionId", tcs.getPayTransactionId());
			intent.putExtras(b);
			startActivityForResult(intent, REQ_PAY);
		}
	}

	/**
	 * Marks the selected lesson both enrolled and paid. It does nothing unless tcs was set by an
	 * enrolment earlier in this screen's life.
	 */
	private void payResult(){

		if (trainClass != null && selectedLesson != null && tcs != null) {

			selectedLesson.setMyStudented(1);
			selectedLesson.setMyPayed(1);
			adapter.notifyDataSetChanged();
		}

	}


	//开课
	private void doStart(){
		String btnText = "确定开讲该课次吗？";
		String tip = "课次"+selectedLesson.getLessonOrder()+"："+selectedLesson.getTitle();
		DialogUtils.confirmWithFocusAndCancel(activity, "确认", btnText, tip, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						startRoom();
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage(),e);
					}
				}
			});
	}
	/**
	 * Posts the lesson id and reads the reply as an integer, where a value above 0 means success.
	 * On success it sets syncFlag 2 and refreshes the list. A reply that is not a number throws
	 * NumberFormatException, which the catch reports with an alert.
	 */
	private void startRoom(){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(selectedLesson.getId())));

		String url = "/hw/trainClassLessonService/openTimGroup.action";
		HttpUtil.doPost(activity, "开课中", url, params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {

					int n = 0;
					
					try {
						if (!Utils.isEmpty(response)){
							n = Integer.parseInt(response);
						}

						if (n > 0){
							selectedLesson.setSyncFlag(2);
							adapter.notifyDataSetChanged();
							DialogUtils.alert(activity, "开课成功");
						} else {
							DialogUtils.alert(activity, "提示", "开课失败");
						}

			        } catch(Exception e) {
			        	LogUtil.log(TAG, e.getMessage(), e);
			        	DialogUtils.alert(activity, "报名出错");
			        }
				}
				@Override
				public void onError(Exception ex) {
		        	LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
					DialogUtils.alert(activity, "开课失败");
				}
	        });
	        
	}

	
	/**
	 * Runs only when both ids are positive and trainClass is set. When a lesson is selected, it
	 * also sends the ids and orders of all items in list order, so lessons with orders 1, 2, 3
	 * give lessonOrders [1, 2, 3], each matched by index with lessonIds.
	 */
	private void showActivity(Class cls, String action, String title, String timGroupId){
		if (userId > 0 && classId > 0 && trainClass != null){
			Intent intent = new Intent(activity, cls);
			Bundle b = new Bundle();
			b.putString("timGroupId", timGroupId);
			b.putString("action", action);
			b.putString("title", title);
			b.putInt("userId", userId);
			b.putInt("classId",classId);
			b.putSerializable("trainClass",trainClass);

			if (selectedLesson != null) {
				b.putInt("lessonId",selectedLesson.getId());
				b.putInt("lessonOrder",selectedLesson.getLessonOrder());
				b.putSerializable("trainLesson",selectedLesson);
				ArrayList<Integer> lessonIds = new ArrayList<Integer>(), lessonOrders = new ArrayList<Integer>();
				for (TrainClassLesson lesson : items) {
					lessonIds.add(lesson.getId());
					lessonOrders.add(lesson.getLessonOrder());
				}
				b.putIntegerArrayList("lessonIds", lessonIds);
				b.putIntegerArrayList("lessonOrders", lessonOrders);
			}

			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	private void showMsgActivity(String action,String title,String timGroupId){
		showActivity(QTrainMsgActivity.class,action,title,timGroupId);
	}

	/**
	 * Content screens receive an empty group id.
	 */
	private void showContentActivity(String action,String title){
		showActivity(TrainContentActivity.class,action,title,"");
	}

}
