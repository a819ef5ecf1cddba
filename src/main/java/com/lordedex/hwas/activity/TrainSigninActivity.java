/*
 * Shows one training class's header and its per-lesson sign-in rows, and lets the user sign in to
 * a lesson. onCreate takes the user id, the class id and the serialized TrainClass from the intent
 * extras, and loads only when all three are present. loadData posts them with the class type id,
 * parses the JSON array into items, and showData fills the header, picks the banner image and
 * builds the list. Tapping a row's sign-in button stores that row in selectedItem. doSignin then
 * confirms, and submitSignin posts the sign-in and updates selectedItem in place from the reply
 * before redrawing the list.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainSigninAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassSignin;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 课次签到
 * 
 */
public class TrainSigninActivity extends BaseActivity {
	private static final String TAG = TrainSigninActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private ImageView ivIcon;
	private TextView tvTitle;

	private ImageView ivBadgeStudent;
	private ImageView ivBadgeLearn;
	private TextView tvLessonCount;
	private TextView tvTeacherName;
	private RecyclerView rvItems;
	private TrainSigninAdapter adapter;
	private List<TrainClassSignin> items;
	private TrainClass trainClass;

	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private int userId = 0;
	private int classId = 0;
	/**
	 * Loads the class banner; it is created in onCreate and released in onDestroy together with
	 * the adapter.
	 */
	private ImageLoader il = null;
	/**
	 * The row being signed in. The click listener sets it before doSignin, and submitSignin's
	 * callback reads it later, after the request finishes.
	 */
	private TrainClassSignin selectedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_train_signin);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			il = new ImageLoader(activity, 0, 0, false);

			ivIcon = (ImageView) findViewById(R.id.ivIcon);
			tvTitle = (TextView) findViewById(R.id.tvTitle);

			ivBadgeStudent = (ImageView) findViewById(R.id.ivBadgeStudent);
			ivBadgeLearn = (ImageView) findViewById(R.id.ivBadgeLearn);

			tvLessonCount = (TextView) findViewById(R.id.tvLessonCount);
			tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);

			rvItems = (RecyclerView) findViewById(R.id.rvItems);

			// getExtras returns null when the intent has no extras; the resulting exception is
			// caught below, and nothing loads.
			Bundle bundle = this.getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			classId = bundle.getInt("classId", 0);
			trainClass = (TrainClass) bundle.getSerializable("trainClass");

			// All three values must be valid, since loadData and showData read trainClass without
			// their own checks at that point.
			if (userId > 0 && classId > 0 && trainClass != null) {
				loadData();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (il != null)
				il.clearEx();
			if (adapter != null)
				adapter.clearEx();
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity); // 状态栏白底黑字
	}

	private void loadData() {
		final String url = "/hw/trainClassSigninService/findAllWithNameByStudentUserId.action";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		// trainClass is non-null here because loadData runs only after the check in onCreate.
		params.add(new BasicNameValuePair("classTypeId", String
				.valueOf(trainClass.getTypeId())));

		HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty response keeps items as it was, and a body of JSON null is turned
					// into an empty list below.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(
								Const.DATETIME_FORMAT).create();
						Type type = new TypeToken<List<TrainClassSignin>>() {
						}.getType();
						items = gson.fromJson(response, type);
					}
					if (items == null) {
						items = new ArrayList<>();
					}
					showData();
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception ex) {
				// Errors are only logged, so the header and the list stay as the layout left them.
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			}
		});
	}

	private void showData() {
		// Without both values the header and the list are left untouched.
		if (trainClass == null || items == null)
			return;

		String title = trainClass.getName();
		tvTitle.setText(title);

		String teacherName = trainClass.getTeacherName();
		// A class with no teacher name shows the fixed label 平台 instead.
		if (Utils.isEmpty(teacherName))
			teacherName = "平台";
		tvTeacherName.setText(teacherName);

		// The count is the number of sign-in rows returned; for example, 12 rows show "12节".
		String lessonCount = String.valueOf(items.size()) + "节";
		tvLessonCount.setText(lessonCount);

		String portrait = trainClass.getPortrait();
		Date lastModified = trainClass.getLastModified();
		// A remote image needs both a portrait path and a lastModified date; lacking either, a
		// built-in resource is loaded by name.
		if (Utils.isEmpty(portrait) || lastModified == null) {
			// 加载内置图片
			il.loadRes(ivIcon, "train_class_banner");
		} else {
			String fileName = Utils.toFileName(portrait);
			String fileUrl = Utils.toUrl(portrait);
			il.loadUrl(ivIcon, fileName, fileUrl, lastModified);
		}
		// State 3 shows the student badge and state 4 the learn badge; other states leave both
		// badges as the layout set them.
		if (trainClass.getStateId() == 3)
			ivBadgeStudent.setVisibility(View.VISIBLE);
		else if (trainClass.getStateId() == 4)
			ivBadgeLearn.setVisibility(View.VISIBLE);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		rvItems.setLayoutManager(layoutManager);

		adapter = new TrainSigninAdapter(activity, R.layout.item_train_signin,
				items);

		adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				try {
					// Cleared first, so a tap elsewhere on the row or an out-of-range position
					// leaves no stale selection behind.
					selectedItem = null;
					if (view.getId() == R.id.btnSignin) {
						// Guards against a position outside the current list before indexing into
						// it.
						if (position >= 0 && position < items.size()) {
							selectedItem = items.get(position);
							if (trainClass != null && selectedItem != null) {
								doSignin();
							}
						}
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
			}
		});

		rvItems.setAdapter(adapter);
		rvItems.setItemAnimator(new DefaultItemAnimator());
		rvItems.addItemDecoration(new SpacesItemDecoration(0));
	}

	private void doSignin() {
		if (trainClass == null || selectedItem == null)
			return;

		final String title = "确认";
		// The message carries the lesson order; for example, order 5 gives "确定签到课次5吗？".
		final String message = "确定签到课次" + selectedItem.getLessonOrder() + "吗？";
		DialogUtils.confirmWithCancel(activity, title, message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// This screen always submits state 1 with the name 出席.
							submitSignin(1, "出席");
						} catch (Exception ex) {
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
					}
				});
	}

	private void submitSignin(final int stateId, final String stateName) {
		// Also guarded here, because this runs from the dialog callback after the selection was
		// made.
		if (trainClass == null || selectedItem == null)
			return;

		final String url = "/hw/trainClassSigninService/set.action";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		params.add(new BasicNameValuePair("lessonId", String
				.valueOf(selectedItem.getLessonId())));
		params.add(new BasicNameValuePair("studentId", String
				.valueOf(selectedItem.getStudentId())));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
		params.add(new BasicNameValuePair("stateName", stateName));

		HttpUtil.doPost(activity, "签到中", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty reply updates nothing and shows no alert.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(
								Const.DATETIME_FORMAT).create();
						TrainClassSignin tempItem = gson.fromJson(response,
								TrainClassSignin.class);
						// The row is updated in place instead of being reloaded. The id and
						// sign-in time come from the server's reply, and the state, name and user
						// come from the values just sent.
						selectedItem.setCanSignin(0);
						selectedItem.setId(tempItem.getId());
						selectedItem.setSigninTime(tempItem.getSigninTime());
						selectedItem.setStateId(stateId);
						selectedItem.setStateName(stateName);
						selectedItem.setUserId(userId);
						selectedItem.setStudentName("");

						// Redraws the whole list so that the changed row shows its new state.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
					// A parse error, or a reply that parses to null, ends here, and the user sees
					// a sign-in error alert.
					DialogUtils.alert(activity, "签到出错");
				}
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				// A failed request logs the error and alerts the user; selectedItem is left
				// unchanged.
				DialogUtils.alert(activity, "签到失败");
			}
		});
	}

}
