/*
 * Lists the comments for one training class that belong to the signed-in user, split into two
 * toggle tabs: comments this user wrote and comments written about them. The user id and teacher
 * flag come from default shared preferences, and the class comes from intent extras. onCreate
 * selects the first tab, toggleCommentType syncs the buttons and calls loadData, and loadData's
 * POST callback stores the parsed list in items and passes it to showData, which builds a fresh
 * adapter. The add button, visible only on the first tab, opens TrainCommentEditActivity for a
 * result, and a successful result reloads the first tab.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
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
import com.lordedex.hwas.adapter.TrainCommentAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassComment;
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

public class TrainCommentActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = TrainCommentActivity.class.getSimpleName();
	/**
	 * Request code for the edit screen; onActivityResult reacts only to this value.
	 */
	private final static int REQ_ADD_COMMENT = 11101;

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private Button btnAddComment;
	private ToggleButton btnCommentType1;
	private ToggleButton btnCommentType2;
	private RecyclerView rvItems;

	private int mColor = 16645629;
	private int mAlpha = 0;

	private SharedPreferences pref;

	private TrainCommentAdapter adapter;
	/**
	 * Last list parsed from the server, shared by the adapter and the item click handler, and
	 * replaced on each non-empty response.
	 */
	private List<TrainClassComment> items;

	private int userId = 0;
	/**
	 * 1 marks a teacher; any other value is handled as a student.
	 */
	private int isTeacher = 0;
	private int classId = 0;

	private TrainClass trainClass = null;

	/**
	 * Server typeId values sent for the first and second tab; onCreate assigns them by role before
	 * the labels are applied.
	 */
	private int typeId1 = 0;
	private int typeId2 = 0;
	private String typeName1 = "我评价的";
	private String typeName2 = "评价我的";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_train_comment);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			btnAddComment = (Button) findViewById(R.id.btnAddComment);
			btnCommentType1 = (ToggleButton) findViewById(R.id.btnCommentType1);
			btnCommentType2 = (ToggleButton) findViewById(R.id.btnCommentType2);
			rvItems = (RecyclerView) findViewById(R.id.rvItems);

			btnAddComment.setOnClickListener(this);
			btnCommentType1.setOnClickListener(this);
			btnCommentType2.setOnClickListener(this);

			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			isTeacher = pref.getInt(Const.KEY_IS_TEACHER, 0);

			// A teacher's first tab asks for type 1 and a student's for type 2, the same typeId
			// TrainCommentEditActivity submits for each role, so the first tab holds the user's
			// own comments; the second tab takes the other value.
			if (isTeacher == 1) {
				typeId1 = 1;
				typeId2 = 2;
				typeName1 = "我评价学生";
				typeName2 = "学生评价我";
			} else {
				typeId1 = 2;
				typeId2 = 1;
				typeName1 = "我评价老师";
				typeName2 = "老师评价我";
			}

			// A ToggleButton shows textOn or textOff depending on its state, so both get the same
			// label to keep it fixed when the checked state changes.
			btnCommentType1.setTextOn(typeName1);
			btnCommentType1.setTextOff(typeName1);

			btnCommentType2.setTextOn(typeName2);
			btnCommentType2.setTextOff(typeName2);

			// Expects extras to be present, with classId and trainClass supplied by the launching
			// screen.
			Bundle extras = getIntent().getExtras();
			classId = extras.getInt("classId", 0);
			trainClass = (TrainClass) extras.getSerializable("trainClass");

			// Without a signed-in user, a class id and a class object, nothing is loaded and the
			// list stays empty.
			if (userId > 0 && classId > 0 && trainClass != null) {
				toggleCommentType(R.id.btnCommentType1);
			}

		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			clearItems();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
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
			switch (v.getId()) {
			case R.id.btnAddComment:
				addComment();
				break;
			case R.id.btnCommentType1:
			case R.id.btnCommentType2: {
				toggleCommentType(v.getId());
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a confirmed save that carries extras triggers a reload; backing out of the edit
			// screen leaves the list as it is.
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				switch (requestCode) {
				case REQ_ADD_COMMENT: {
					// Returns to the first tab, where the new comment belongs, and fetches the
					// list again from the server.
					toggleCommentType(R.id.btnCommentType1);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Acts as a radio group over the two toggles: the passed id becomes checked and the other
	 * unchecked, even when the user taps an already-checked toggle, which would otherwise uncheck
	 * itself.
	 */
	private void toggleCommentType(int vid) {
		if (vid == btnCommentType1.getId()) {
			// Adding a comment is offered only on the first tab.
			btnAddComment.setVisibility(View.VISIBLE);
		} else {
			btnAddComment.setVisibility(View.GONE);
		}

		if (vid == btnCommentType1.getId()) {
			btnCommentType1.setChecked(true);
		} else {
			btnCommentType1.setChecked(false);
		}

		if (vid == btnCommentType2.getId()) {
			btnCommentType2.setChecked(true);
		} else {
			btnCommentType2.setChecked(false);
		}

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
		// Empties the current adapter first so the old tab's rows are not shown while the request
		// runs.
		clearItems();

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String s = "";
		// The role decides both the endpoint and whether userId is sent as teacherId or studentId;
		// for example, a student with userId 7 on tab 1 of class 3 posts studentId=7, classId=3,
		// typeId=2.
		if (isTeacher == 1) {
			list.add(new BasicNameValuePair("teacherId", String.valueOf(userId)));
			s = "/hw/trainClassCommentService/findWithNameByTeacherId3.action";
		} else {
			list.add(new BasicNameValuePair("studentId", String.valueOf(userId)));
			s = "/hw/trainClassCommentService/findWithNameByStudentId3.action";
		}
		list.add(new BasicNameValuePair("classId", String.valueOf(classId)));

		int i;
		if (vid == R.id.btnCommentType1) {
			i = typeId1;
		} else {
			i = typeId2;
		}
		list.add(new BasicNameValuePair("typeId", String.valueOf(i)));

		HttpUtil.doPost(activity, "", s, list, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty response leaves items as it was; a null result from either path
					// becomes an empty list so showData and the click handler can call size().
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						items = gson.fromJson(response, new TypeToken<List<TrainClassComment>>() {
						}.getType());
					}

					if (items == null) {
						items = new ArrayList<TrainClassComment>();
					}

					// vid is passed along, but showData does not read it.
					showData(vid);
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

	private void showData(int vid) {
		try {
			// Each load installs a new layout manager and adapter rather than updating the
			// existing ones.
			LinearLayoutManager manager = new LinearLayoutManager(activity);
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			manager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(manager);

			adapter = new TrainCommentAdapter(activity, R.layout.item_train_comment, userId, items, 0, 0, false);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						// The bounds check rejects positions outside the current items list; a
						// valid tap shows that comment's full text in an alert.
						if (position >= 0 && position < items.size()) {
							TrainClassComment comment = items.get(position);
							DialogUtils.alert(activity, comment.getComments());
						}
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage(), e);
					}
				}
			});
			rvItems.setAdapter(adapter);
			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	private void addComment() {
		Intent intent = new Intent(activity, TrainCommentEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainClass", trainClass);
		// This screen always sends lessonId 0; the edit screen reads only trainClass and lessonId
		// from these extras and takes the user from preferences.
		bundle.putInt("classId", trainClass.getId());
		bundle.putInt("lessonId", 0);
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_ADD_COMMENT);
	}

}
