/*
 * Lists a user's training homework in three tabs and opens the screens that assign, submit,
 * correct or show it. The user id and teacher flag come from the default shared preferences.
 * toggleWorkType checks one of three toggle buttons, unchecks the rest and, for a positive user
 * id, calls loadData, which posts to a server path chosen by tab and role and parses the JSON into
 * items. The first tab yields TrainClassLesson objects and the others TrainClassWork objects.
 * showData builds a TrainWorkAdapter over items and routes clicks to follow-up activities, whose
 * OK result reloads the matching tab.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainWorkAdapter;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainClassWork;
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

public class TrainWorkActivity<T>
								extends BaseActivity
								implements View.OnClickListener {
	
	private static final String TAG = "TrainWorkActivity";
	/**
	 * Request codes for startActivityForResult. onActivityResult maps each one back to the tab it
	 * reloads: assign to tab 1, submit to tab 2, correct to tab 3.
	 */
	private static final int REQ_ASSIGN_WORK	= 11101;
    private static final int REQ_SUBMIT_WORK	= 11102;
    private static final int REQ_CORRECT_WORK	= 11103;
	
	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	
	private Button btnAssignWork;
	private ToggleButton btnWorkType1;
	private ToggleButton btnWorkType2;
	private ToggleButton btnWorkType3;
	
	private RecyclerView rvItems;
	private TrainWorkAdapter adapter;
	
	private SharedPreferences pref;
	
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	
	/**
	 * Holds either TrainClassLesson or TrainClassWork objects, depending on the tab last loaded;
	 * item clicks cast elements back to the matching type.
	 */
	private List<T> items;
	
	/**
	 * Read from preferences in onCreate. A userId of 0 means nothing is loaded, and isTeacher == 1
	 * switches the labels, the request parameters and the assign button.
	 */
	private int userId		= 0;
	private int isTeacher	= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_train_work);
			
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			tvActivityTitle		= (TextView) findViewById(R.id.tvActivityTitle);
			
			btnAssignWork		= (Button) findViewById(R.id.btnAssignWork);
			btnWorkType1		= (ToggleButton) findViewById(R.id.btnWorkType1);
			btnWorkType2		= (ToggleButton) findViewById(R.id.btnWorkType2);
			btnWorkType3		= (ToggleButton) findViewById(R.id.btnWorkType3);
			
			rvItems 			= (RecyclerView) findViewById(R.id.rvItems);
			
			btnAssignWork.setOnClickListener(this);
			btnWorkType1.setOnClickListener(this);
			btnWorkType2.setOnClickListener(this);
			btnWorkType3.setOnClickListener(this);
			
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			
			userId		= pref.getInt(Const.KEY_USER_ID, 0);
			isTeacher	= pref.getInt(Const.KEY_IS_TEACHER, 0);
			
			// Student labels for the first two tabs; teachers get a different pair. The third
			// tab's text is not changed here.
			String text1 = "\u5f85\u5b8c\u6210";
            String text2 = "\u5df2\u63d0\u4ea4";
            
            if (isTeacher == 1) {
            	text1 = "\u5df2\u5e03\u7f6e";
            	text2 = "\u5f85\u6279\u6539";
            }
            
            btnWorkType1.setTextOn(text1);
			btnWorkType1.setTextOff(text1);
			
 			btnWorkType2.setTextOn(text2);
			btnWorkType2.setTextOff(text2);
			
			// Opens on the first tab, which also triggers the first load.
			if (userId > 0) {
				toggleWorkType(R.id.btnWorkType1);
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Calls adapter.clearEx if an adapter was ever built.
			clearItems();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnWorkType1:
			case R.id.btnWorkType2:
			case R.id.btnWorkType3:
				toggleWorkType(v.getId());
				break;
				
			case R.id.btnAssignWork:
				assignWork();
				break;
				
			default:
				break;
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            
            // Only an OK result that carries extras refreshes a tab; a null data Intent with
            // RESULT_OK throws here and is caught and logged.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                switch (requestCode) {
                case REQ_ASSIGN_WORK:
                	toggleWorkType(R.id.btnWorkType1);
                    break;
                    
                case REQ_SUBMIT_WORK:
                	toggleWorkType(R.id.btnWorkType2);
                    break;
                    
                case REQ_CORRECT_WORK:
                	toggleWorkType(R.id.btnWorkType3);
                    break;
                    
                default:
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
	
	private void toggleWorkType(int vid) {
		// The assign button is shown only to teachers on the first tab.
		if (isTeacher == 1 && vid == btnWorkType1.getId()) {
			btnAssignWork.setVisibility(View.VISIBLE);
		}else {
			btnAssignWork.setVisibility(View.GONE);
		}
		
		// The three toggles act as one radio group. The toggle matching vid is set checked and the
		// other two unchecked, whatever state the click itself flipped them to, so clicking the
		// active tab keeps it checked.
		if (vid == btnWorkType1.getId()) {
			btnWorkType1.setChecked(true);
		}else {
			btnWorkType1.setChecked(false);
		}
		
		if (vid == btnWorkType2.getId()) {
			btnWorkType2.setChecked(true);
		}else {
			btnWorkType2.setChecked(false);
		}
		
		if (vid == btnWorkType3.getId()) {
			btnWorkType3.setChecked(true);
		}else {
			btnWorkType3.setChecked(false);
		}
		
		// Checked here as well because toggleWorkType is also reached from clicks and activity
		// results.
		if (userId > 0) {
			loadData(vid);
		}
	}
	
	private void clearItems() {
		if (adapter != null) {
			adapter.clearEx();
		}
	}
	
	private void loadData(final int vid) {
		clearItems();
		
		String requestPath = "";
		
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		
		// Tab 1 asks for lessons that still need work, keyed by teacherId for teachers and userId
		// otherwise.
		if (vid == R.id.btnWorkType1) {
			if (isTeacher == 1) {
				paramsList.add(new BasicNameValuePair("teacherId", String.valueOf(userId)));
				requestPath = "/hw/trainClassLessonService/findNeedWorkByTeacherId.action";
			}else {
				paramsList.add(new BasicNameValuePair("userId", String.valueOf(userId)));
				requestPath = "/hw/trainClassLessonService/findNeedWorkByUserId.action";
			}
			
		}else {
			// Tabs 2 and 3 ask for works by state: stateId 2 for tab 2 and 3 for tab 3. For
			// example, a student on tab 3 posts userId and stateId=3 to
			// findWithNameByUserIdAndStateId.
			int stateId = 2;
			if (vid == R.id.btnWorkType3) {
				stateId = 3;
			}
			
			if (isTeacher == 1) {
				paramsList.add(new BasicNameValuePair("teacherId", String.valueOf(userId)));
				requestPath = "/hw/trainClassWorkService/findWithNameByTeacherIdAndStateId.action";
				
			}else {
				paramsList.add(new BasicNameValuePair("userId", String.valueOf(userId)));
				requestPath = "/hw/trainClassWorkService/findWithNameByUserIdAndStateId.action";
			}
			
			paramsList.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
		}
		
		HttpUtil.doPost(activity, "", requestPath, paramsList,
				new HttpUtilListener() {
					@Override
					public void onFinish(String result) {
						try {
							if (!Utils.isEmpty(result)) {
								// Dates in the JSON are parsed with Const.DATETIME_FORMAT. The
								// TypeToken follows the tab, so items holds lessons for tab 1 and
								// works otherwise, through an unchecked assignment to List<T>.
								Gson gson = new GsonBuilder()
								                .setDateFormat(Const.DATETIME_FORMAT)
								                .create();
								
								if (vid == R.id.btnWorkType1) {
									items = gson.fromJson(result,
													new TypeToken<List<TrainClassLesson>>() {}.getType());
								}else {
									items = gson.fromJson(result,
													new TypeToken<List<TrainClassWork>>() {}.getType());
								}
							}
							
							// A null list from Gson, for example a JSON null body, is replaced by
							// an empty one, so the adapter and the size checks in the click
							// handler never see null.
							if (items == null) {
								items = new ArrayList<T>();
							}
							
							showData(vid);
							
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage(), e);
						}
					}
					
					@Override
					public void onError(Exception e) {
						// Errors are only logged: no alert is shown and showData is not called.
						LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a"+e.getMessage(), e);
					}
				});
	}
	
	private void showData(int vid) {
		try {
			// Each load builds a fresh layout manager and adapter over the current items.
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(layoutManager);
			
			adapter = new TrainWorkAdapter<T>(activity, R.layout.item_train_work,
							userId, items, 0, 0, false);
			
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int pos) {
					try {
						// Click positions outside items are ignored.
						if (pos >=0 && pos < items.size()) {
							
							// A click delivered with a Button view comes from a row's action
							// button, whose tag holds the ItemHolder with the row type.
							if (view instanceof Button) {
								Button btnWork = (Button)view;
								TrainWorkAdapter.ItemHolder itemHolder = (TrainWorkAdapter.ItemHolder)view.getTag();
								
								// The action runs only when the row type and the button's current
								// label both match: a lesson row with the first label string opens
								// submitWork, and a work row with the second opens correctWork.
								// Any other combination does nothing.
								if (itemHolder.type.equals("lesson") &&
										btnWork.getText().equals("\u4ea4\u4f5c\u4e1a")) {
									
									TrainClassLesson trainLesson = (TrainClassLesson)items.get(pos);
									submitWork(trainLesson);
									
								} else if(itemHolder.type.equals("work") &&
										btnWork.getText().equals("\u6279\u4f5c\u4e1a")) {
									
									TrainClassWork trainWork = (TrainClassWork)items.get(pos);
									correctWork(trainWork);
								}
								
							}else {
								// A tap on the row itself acts only on TrainClassWork items;
								// lesson rows are ignored.
								Object obj = items.get(pos);
								if (obj instanceof TrainClassWork) {
									TrainClassWork trainWork 
										= (TrainClassWork)obj;
									
									// State 3 opens the full work view; other states only show an
									// image, and nothing happens if neither content field is set.
									if (trainWork.getStateId() == 3) {
										viewWork(trainWork);
									}else {
										// Prefer the corrected image, fall back to the submitted one
										String fileName = trainWork.getCorrectContent();
										if (Utils.isEmpty(fileName)) {
											fileName = trainWork.getWorkContent();
										}
										
										if (!Utils.isEmpty(fileName)) {
											// Utils.toFileName turns the stored content value into
											// the file name handed to TrainImageActivity.
											fileName = Utils.toFileName(fileName);
											
											showImageActivity(fileName);
										}
									}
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
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	private void assignWork() {
		// Assign, submit and correct all pass userId and start for a result, so the list can be
		// refreshed afterwards. viewWork and showImageActivity start without one, so returning
		// from them does not reload.
		Intent intent = new Intent(activity, TrainWorkAssignActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, REQ_ASSIGN_WORK);
	}
	
	private void submitWork(TrainClassLesson trainLesson) {
		Intent intent = new Intent(activity, TrainWorkUploadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		// putSerializable requires the lesson and work entities to be Serializable.
		bundle.putSerializable("trainLesson", trainLesson);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, REQ_SUBMIT_WORK);
	}
	
	private void correctWork(TrainClassWork trainWork) {
		Intent intent = new Intent(activity, TrainWorkCorrectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putSerializable("trainWork", trainWork);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, REQ_CORRECT_WORK);
	}
	
	private void viewWork(TrainClassWork trainWork) {
		Intent intent = new Intent(activity, TrainWorkViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putSerializable("trainWork", trainWork);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	private void showImageActivity(String fileName) {
		Intent intent = new Intent(activity, TrainImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
}
