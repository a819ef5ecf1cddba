/*
 * Lists upcoming lessons for the stored user and opens one when tapped. onCreate reads the user id
 * from the default shared preferences and loads only if it is positive. loadData posts it with
 * fixed filter values, parses the JSON array into items, and showData binds them to a
 * HomeLessonAdapter. A row tap passes the lesson to showActivity, which starts
 * QTrainLessonActivity with the lesson, its class id and the user id.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.HomeLessonAdapter;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.util.Const;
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

/**
 * 即将开始的课次
 * 
 */
public class TrainSoonActivity extends BaseActivity {
	private static final String TAG = TrainSoonActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private RecyclerView rvItems;
	private HomeLessonAdapter adapter;
	private List<TrainClassLesson> items;

	/**
	 * Colour and alpha passed to StatusBarUtil.setColor in setStatusBar.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	private SharedPreferences pref;
	/**
	 * Stays 0 when no user id is stored; no request is made then, and the list stays empty.
	 */
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup failures are logged and swallowed, so the screen may open without a list.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_train_soon);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			rvItems = (RecyclerView) findViewById(R.id.rvItems);
			
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			if (userId > 0) {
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
			if (adapter != null)
				adapter.clearEx();
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity); // 状态栏白底黑字
	}
	
	private void loadData() {		
		final String url = "/hw/trainClassLessonService/findSoonLessonsByDays.action";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		// Only userId varies between requests; the organisation, class type, class state and
		// day-range values are fixed strings.
		params.add(new BasicNameValuePair("orgId", "1"));
		params.add(new BasicNameValuePair("classTypeId", "7"));
		params.add(new BasicNameValuePair("classStateId", "3"));
		params.add(new BasicNameValuePair("days", "37"));

		HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty response leaves items null, and it is replaced by an empty list
					// before showData.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(
								Const.DATETIME_FORMAT).create();
						Type type = new TypeToken<List<TrainClassLesson>>() {
						}.getType();
						items = gson.fromJson(response, type);
					}
					if (items == null) {
						items = new ArrayList<>();
					}
					// showData runs with the parsed list, or with the empty list when nothing came
					// back.
					showData();
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception ex) {
				// Errors are only logged and no adapter is set, so the list stays blank.
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			}
		});
	}

	private void showData() {
		try {
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(layoutManager);

			// The layout and items go in with the fixed trailing arguments 0, 0 and false.
			adapter = new HomeLessonAdapter(activity,
					R.layout.item_home_lesson, items, 0, 0, false);

			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						// Checks the position against the current list so that a stale position
						// cannot index past its end.
						if (position >= 0 && position < items.size()) {
							TrainClassLesson trainLesson = items.get(position);
							showActivity(QTrainLessonActivity.class,
									trainLesson);
						}
					} catch (Exception ex) {
						LogUtil.log(TAG, ex.getMessage());
					}
				}
			});

			rvItems.setAdapter(adapter);
			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	/**
	 * Extras use the key names userId and classId, the same keys TrainSigninActivity reads from
	 * its own extras, plus the lesson itself under trainLesson.
	 */
	private void showActivity(Class cls, TrainClassLesson trainLesson) {
		Intent intent = new Intent(activity, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainLesson", trainLesson); // 课次
		// The class id comes from the lesson, not from this screen, since the list can hold
		// lessons from several classes.
		bundle.putInt("classId", trainLesson.getClassId());
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
