/*
 * Shows a teacher's profile page with two tabs: a profile tab filled from one server request and a
 * news tab listing the teacher's posts from another. The viewer's id is read from shared
 * preferences and the teacher's id from the launching intent. The screen is wired only when both
 * ids are positive, and then it opens on the profile tab. The follow and unfollow buttons post to
 * the server and, on success, adjust the cached page info and redraw it rather than reloading. The
 * fields info, teacher and items are shared between the request callbacks and the rendering
 * methods.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.HomeNewsAdapter;
import com.lordedex.hwas.entity.PageInfoTeacher;
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.entity.UserFollows;
import com.lordedex.hwas.entity.UserNews;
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

public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TeacherInfoActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private RecyclerView rvItems;
	private ImageLoader il;
	private SharedPreferences pref;

	private ViewGroup divTimMsgs;
	private ImageView ivTimMsgs;
	private ImageView ivTimBadgeMsg;
	private ImageView ivTeacherIcon;
	private TextView tvTeacherName;
	private ImageView ivTeacherBadge;
	private TextView tvFollowCnt;
	private TextView tvFollowedCnt;
	private Button btnFollow;
	private Button btnFollowed;
	private ToggleButton btnActionType1;
	private ToggleButton btnActionType2;
	private ViewGroup divTeacherInfo;
	private ViewGroup divTeacherInfoMore;
	private TextView tvTeacherDesc;

	/**
	 * Status bar colour and alpha passed to StatusBarUtil in setStatusBar; an alpha of 0 is what
	 * the screen starts with.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	/**
	 * Logged-in viewer's id from shared preferences; it stays 0 when none is stored, which leaves
	 * the page unwired.
	 */
	private int userId=0;
	private int teacherId=0;
	private User teacher;
	private PageInfoTeacher info;
	private List<UserNews> items;
	private HomeNewsAdapter adapter;
	/**
	 * Last tab whose data was requested: 0 for none yet, 1 for the profile tab, 2 for the news
	 * tab. It stops a repeat tap on the open tab from sending another request.
	 */
	private int tabId0 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, including missing intent extras, is logged and leaves the
		// screen in whatever state it had reached.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_teacher_info);

			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			this.setSupportActionBar(mToolbar);
			tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);

			rvItems = (RecyclerView)findViewById(R.id.rvItems);
			il = new ImageLoader(activity, 0, 0, false);

			divTimMsgs = (ViewGroup)findViewById(R.id.divTimMsgs);
			ivTimMsgs = (ImageView)findViewById(R.id.ivTimMsgs);
			ivTimBadgeMsg = (ImageView)findViewById(R.id.ivTimBadgeMsg);

			ivTeacherIcon = (ImageView)findViewById(R.id.ivTeacherIcon);
			tvTeacherName = (TextView)findViewById(R.id.tvTeacherName);
			ivTeacherBadge = (ImageView)findViewById(R.id.ivTeacherBadge);
			tvFollowCnt = (TextView)findViewById(R.id.tvFollowCnt);
			tvFollowedCnt = (TextView)findViewById(R.id.tvFollowedCnt);
			btnFollow = (Button)findViewById(R.id.btnFollow);
			btnFollowed = (Button)findViewById(R.id.btnFollowed);
			btnActionType1 = (ToggleButton)findViewById(R.id.btnActionType1);
			btnActionType2 = (ToggleButton)findViewById(R.id.btnActionType2);
			divTeacherInfo = (ViewGroup)findViewById(R.id.divTeacherInfo);
			divTeacherInfoMore = (ViewGroup)findViewById(R.id.divTeacherInfoMore);
			tvTeacherDesc = (TextView)findViewById(R.id.tvTeacherDesc);
			rvItems = (RecyclerView)findViewById(R.id.rvItems);


			divTimMsgs.setVisibility(View.GONE);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
			Bundle args = this.getIntent().getExtras();
			teacherId = args.getInt("teacherId", 0);

            // Click listeners and the first load are set up only for a positive viewer id and
            // teacher id, so with either id at 0 the page stays inert and sends no requests.
            if(userId > 0 && teacherId > 0){
				btnFollow.setOnClickListener(this);
				btnFollowed.setOnClickListener(this);
                btnActionType1.setOnClickListener(this);
                btnActionType2.setOnClickListener(this);
                divTeacherInfoMore.setOnClickListener(this);

                toggleActionType(R.id.btnActionType1);
            }
		}catch(Exception e){
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		// The base class is torn down first; then the image loader and the news adapter release
		// their resources, each only if it was created.
		super.onDestroy();
		try {
			if(il != null){
				il.clearEx();
			}
			if(adapter != null) {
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

	@Override
	public void onClick(View view) {
		// Routes clicks from the two tab toggles, the follow and unfollow buttons and the "more
		// info" area. Other view ids fall through and do nothing.
		try {
			int id = view.getId();
			switch(id){
				case R.id.btnActionType1:
				case R.id.btnActionType2:
					toggleActionType(id);
					break;
				case R.id.btnFollow:
					addUserFollow(teacherId);
					break;
				case R.id.btnFollowed:
					delUserFollow(teacherId);
					break;
				case R.id.divTeacherInfoMore:
					showTeacherInfoMore();
					break;
			}
		}catch(Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Sets both toggles' checked state by hand so exactly one stays checked, whatever state the
	 * tapped toggle set on itself. It then shows the matching panel and loads that tab's data.
	 * Trace: the first call with tab 1 sets tabId0 from 0 to 1 and calls loadInfo. A later tap on
	 * tab 2 sets it to 2 and calls loadData. A second tap on tab 2 returns early. Switching back
	 * to tab 1 loads the info again.
	 */
	private void toggleActionType(int id){
		int tabId = 0;
		if(id == btnActionType1.getId()) {
			btnActionType1.setChecked(true);
			rvItems.setVisibility(View.INVISIBLE);
			divTeacherInfo.setVisibility(View.VISIBLE);
			tabId = 1;
		}
		else{
			btnActionType1.setChecked(false);
		}

		if(id == btnActionType2.getId()) {
			divTeacherInfo.setVisibility(View.INVISIBLE);
			rvItems.setVisibility(View.VISIBLE);
			btnActionType2.setChecked(true);
			tabId = 2;
		}else{
			btnActionType2.setChecked(false);
		}

		// An id matching neither toggle leaves tabId at 0, so both toggles end up unchecked and
		// nothing loads.
		if(tabId > 0){
			if(tabId0 == tabId){
				return;
			}
			tabId0 = tabId;

			if(id == btnActionType2.getId()) {
				loadData();
			}else if(id == btnActionType1.getId()) {
				loadInfo();
			}
		}
	}

	/**
	 * Requests the teacher page with the client type, viewer id and teacher id. The JSON reply is
	 * parsed into a PageInfoTeacher using the shared date format. Its news list replaces items, or
	 * becomes an empty list when absent, before showInfo renders it.
	 */
	private void loadInfo(){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("teacherId", String.valueOf(teacherId)));
		HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoTeacher.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty or unparseable reply leaves the previous info untouched and the
					// profile tab unchanged; failures are only logged.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						info = gson.fromJson(response, new TypeToken<PageInfoTeacher>() {
						}.getType());
						if (info != null) {
							items = info.getUserNews();
							if(items == null){
								items = new ArrayList<>();
							}
							showInfo();
						}
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
			}
		});
	}

	/**
	 * Copies the cached page info onto the header views. It re-reads teacher from info, so after a
	 * follow change it shows the updated flags and counts.
	 */
	private void showInfo(){
		if(info != null) {
			teacher = info.getTeacher();
			if(teacher != null){
				tvTeacherName.setText(teacher.getName());
				tvTeacherDesc.setText(teacher.getDescription());
				// The badge is shown only when the organisation level id equals exactly 3.
				if(teacher.getOuLevelId() == 3){
					ivTeacherBadge.setVisibility(View.VISIBLE);
				}else{
					ivTeacherBadge.setVisibility(View.GONE);
				}

			}

			// The follow state comes from info, not teacher: any positive value shows the
			// "followed" button and hides the "follow" one.
			if(info.getUserFollowed() > 0){
				btnFollow.setVisibility(View.GONE);
				btnFollowed.setVisibility(View.VISIBLE);
			}else{
				btnFollowed.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
			}

			tvFollowCnt.setText("关注 " + info.getMyFollowCount());
			tvFollowedCnt.setText("粉丝 " + info.getMyFollowedCount());

			if(teacher != null){
				String icon = teacher.getIcon();
				Date lastModified = teacher.getLastModified();
				// The icon is fetched only when both a path and a last-modified date exist; the
				// date is handed to the image loader along with the file name and URL derived from
				// the path.
				if(!Utils.isEmpty(icon) && lastModified != null){
					String fileName = Utils.toFileName(icon);
					String bitmapUrl = Utils.toUrl(icon);
					il.loadUrl(ivTeacherIcon, fileName, bitmapUrl, lastModified);
				}
			}
		}
	}

	/**
	 * Fetches the teacher's news list with the viewer id and teacher id, then rebuilds the list
	 * via showData.
	 */
	private void loadData(){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("teacherId", String.valueOf(teacherId)));
		HttpUtil.doPost(activity, "", "/hw/userNewsService/findWithNameAndCntByTeacherId.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						items = gson.fromJson(response, new TypeToken<List<UserNews>>(){}.getType());
					}
					// An empty reply skips parsing, so items keeps its previous value, such as the
					// list set by loadInfo. Only a null list is replaced with an empty one.
					if(items == null){
						items = new ArrayList<>();
					}
					showData();
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
			}
		});
	}
	/**
	 * Each call builds a new vertical layout manager and a new adapter over the current items
	 * list.
	 */
	private void showData(){
		try{
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(layoutManager);

			adapter = new HomeNewsAdapter(activity, userId, R.layout.item_home_news, items, 0, 0, false, true);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int position) {
					try{
						// Positions are checked against the same items list the adapter was given,
						// so a stale position outside it is ignored.
						if (position >= 0 && position < items.size()) {
							UserNews userNews = items.get(position);
							showActivity(userNews);
						}
					}catch(Exception ex1){
						LogUtil.log(TAG, ex1.getMessage());
					}
				}
			});

			rvItems.setAdapter(adapter);

			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));
		}catch(Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Opens the post's detail screen, passing the post as a serializable extra together with the
	 * viewer id.
	 */
	private void showActivity(UserNews userNews) {
		Intent intent = new Intent(activity, UserNewsViewActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("userNews", userNews);
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Posts a new follow record with id "0", the viewer as follower and followedId as the followed
	 * user.
	 */
	private void addUserFollow(final int followedId) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", "0"));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));

		HttpUtil.doPost(activity, "", "/hw/userFollowsService/set.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				UserFollows retval = null;
				try {
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						retval = gson.fromJson(response, new TypeToken<UserFollows>() {
						}.getType());
					}
					// Any non-null parsed UserFollows counts as success. The local follow flags
					// are set to 1 and the teacher's follower count goes up by one, for example
					// from 12 to 13, and showInfo redraws. The local state is touched only when
					// both info and teacher are loaded.
					if (retval != null) {
						if(info != null && teacher != null){
							teacher.setUserFollowed(1);
							info.setUserFollowed(1);
							info.setMyFollowedCount(info.getMyFollowedCount() + 1);

							showInfo();
						}
					}else{
						DialogUtils.alert(activity, "提示", "关注失败");
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "错误", "关注失败");
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
				DialogUtils.alert(activity, "服务端错误", "关注失败");
			}
		});
	}

	/**
	 * Posts the viewer id and followedId to remove the follow.
	 */
	private void delUserFollow(final int followedId) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));

		HttpUtil.doPost(activity, "", "/hw/userFollowsService/delByIds2.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				int retval = 0;
				try {
					if (!Utils.isEmpty(response)) {
						// The reply is read as a plain integer. A positive number means the follow
						// was removed. A non-numeric reply throws, which the catch below turns
						// into an error alert.
						retval = Integer.parseInt(response);

					}
					// On success the follow flags drop to 0 and the follower count goes down by
					// one, for example from 13 to 12, before the header is redrawn.
					if (retval > 0) {
						if(info != null && teacher != null){
							teacher.setUserFollowed(0);
							info.setUserFollowed(0);
							info.setMyFollowedCount(info.getMyFollowedCount() - 1);

							showInfo();
						}
					}else{
						DialogUtils.alert(activity, "提示", "取消关注失败");
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "错误", "取消关注失败");
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
				DialogUtils.alert(activity, "服务端错误", "取消关注失败");
			}
		});
	}

	/**
	 * Opens the teacher's extra profile page in a web view, titled with the teacher's name. It
	 * does nothing until the page info has loaded, and nothing when the teacher has no positive
	 * html id.
	 */
	private void showTeacherInfoMore(){
		if (info != null) {
			teacher = info.getTeacher();
			if (teacher != null) {
				String title = teacher.getName();
				int htmlId = teacher.getHtmlId();
				if (htmlId > 0) {
	                // The page address is built by formatting the html id into a fixed template,
	                // so id 42 gives a path ending in Content42.html.
	                String href = String.format("https://content-bucket.example/attach/HtmlFile/Content/Content%d.html", htmlId);
					Utils.showWebUrlActivity(activity, userId, title, href);
				}
			}
		}
	}
}
