package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserNoticeAdapter;
import com.lordedex.hwas.entity.PageInfoUser;
import com.lordedex.hwas.entity.UserMsg;
import com.lordedex.hwas.entity.UserMsgType;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserNoticeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserNoticeActivity";

	private Toolbar mToolbar;
	private FrameLayout divMsgType2, divMsgType3, divMsgType4;
	private TextView tvMsgTypeNormal2, tvMsgTypeChecked2;
	private TextView tvMsgTypeNormal3, tvMsgTypeChecked3;
	private TextView tvMsgTypeNormal4, tvMsgTypeChecked4;
	private ImageView ivMsgBadge2, ivMsgBadge3, ivMsgBadge4;

	private RecyclerView rvItems;

	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private int userId = 0;
	private PageInfoUser info;
	private List<UserMsgType> msgTypes = null;
	private List<UserMsg> items;

	private int tabId0 = 0;
	private Hashtable<Integer, ImageView> badges = new Hashtable<Integer, ImageView>();
	private Hashtable<Integer, Long> msgCnts = new Hashtable<Integer, Long>();

	private UserNoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_notice);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			divMsgType2 = (FrameLayout) findViewById(R.id.divMsgType2);
			tvMsgTypeNormal2 = (TextView) findViewById(R.id.tvMsgTypeNormal2);
			tvMsgTypeChecked2 = (TextView) findViewById(R.id.tvMsgTypeChecked2);
			ivMsgBadge2 = (ImageView) findViewById(R.id.ivMsgBadge2);

			divMsgType3 = (FrameLayout) findViewById(R.id.divMsgType3);
			tvMsgTypeNormal3 = (TextView) findViewById(R.id.tvMsgTypeNormal3);
			tvMsgTypeChecked3 = (TextView) findViewById(R.id.tvMsgTypeChecked3);
			ivMsgBadge3 = (ImageView) findViewById(R.id.ivMsgBadge3);

			divMsgType4 = (FrameLayout) findViewById(R.id.divMsgType4);
			tvMsgTypeNormal4 = (TextView) findViewById(R.id.tvMsgTypeNormal4);
			tvMsgTypeChecked4 = (TextView) findViewById(R.id.tvMsgTypeChecked4);
			ivMsgBadge4 = (ImageView) findViewById(R.id.ivMsgBadge4);

			rvItems = (RecyclerView) findViewById(R.id.rvItems);

			badges.put(2, ivMsgBadge2);
			badges.put(3, ivMsgBadge3);
			badges.put(4, ivMsgBadge4);

			Bundle bundle = this.getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			info = (PageInfoUser) bundle.getSerializable("info");
			if (userId > 0 && info != null) {
				msgTypes = info.getMsgTypes();
				if (msgTypes != null && msgTypes.size() > 0) {
					msgCnts = new Hashtable<Integer, Long>();
					for (UserMsgType umt : msgTypes) {
						msgCnts.put(umt.getId(), umt.getMsgCnt());
					}
				}
				bindClickListener();
				toggleMsgType(R.id.divMsgType2);
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			clearImgs();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}

	// 单击事件处理
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.divMsgType2:
			case R.id.divMsgType3:
			case R.id.divMsgType4:
				toggleMsgType(v.getId());
				break;
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void bindClickListener() {
		divMsgType2.setOnClickListener(this);
		divMsgType3.setOnClickListener(this);
		divMsgType4.setOnClickListener(this);
	}

	private void clearImgs() {
		if (adapter != null) {
			adapter.clearEx();
		}
	}

	private void toggleMsgType(int vid) {
		int tabId = 0;

		if (vid == divMsgType2.getId()) {
			tvMsgTypeNormal2.setVisibility(View.GONE);
			tvMsgTypeChecked2.setVisibility(View.VISIBLE);
			tabId = 2;
		} else {
			tvMsgTypeChecked2.setVisibility(View.GONE);
			tvMsgTypeNormal2.setVisibility(View.VISIBLE);
		}

		if (vid == divMsgType3.getId()) {
			tvMsgTypeNormal3.setVisibility(View.GONE);
			tvMsgTypeChecked3.setVisibility(View.VISIBLE);
			tabId = 3;
		} else {
			tvMsgTypeChecked3.setVisibility(View.GONE);
			tvMsgTypeNormal3.setVisibility(View.VISIBLE);
		}

		if (vid == divMsgType4.getId()) {
			tvMsgTypeNormal4.setVisibility(View.GONE);
			tvMsgTypeChecked4.setVisibility(View.VISIBLE);
			tabId = 4;
		} else {
			tvMsgTypeChecked4.setVisibility(View.GONE);
			tvMsgTypeNormal4.setVisibility(View.VISIBLE);
		}

		showBadge();
		if (tabId > 0) {
			loadData(tabId);
		}
	}

	private void loadData(final int tabId) {
		if (this.tabId0 == tabId) {  // 无需重复加载数据
			return;
		}
		this.tabId0 = tabId;
		
		// 释放图片资源
		clearImgs();

		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("recvUserId", String.valueOf(userId)));
		args.add(new BasicNameValuePair("msgTypeId", String.valueOf(tabId)));

		HttpUtil.doPost(activity, "", "/hw/userMsgService/findRecentMsgsByRecvUserId.action", args, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (tabId != tabId0) return;
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						items = gson.fromJson(response, new TypeToken<List<UserMsg>>(){}.getType());
					}
					if (items == null) {
						items = new ArrayList<UserMsg>();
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

	// 显示数据
	private void showData() {
		try {
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			rvItems.setLayoutManager(layoutManager);

			adapter = new UserNoticeAdapter(activity, R.layout.item_user_notice, items);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						if (position >= 0 && position < items.size()) {
							UserMsg msg = items.get(position);
							if (msg != null && msg.getRecvFlag() == 0) {
								setRecvFlag(msg, position);
							}
						}
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage());
					}
				}
			});

			rvItems.setAdapter(adapter);
			rvItems.setItemAnimator(new DefaultItemAnimator());  // 动画效果
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	// 显示badge
	private void showBadge() {
		if (msgCnts != null && msgCnts.size() > 0) {
			Enumeration<Integer> em = badges.keys();
			while (em.hasMoreElements()) {
				int tabId = em.nextElement();
				ImageView badge = badges.get(tabId);
				if (msgCnts.containsKey(tabId) && msgCnts.get(tabId) > 0) {
					badge.setVisibility(View.VISIBLE);
				} else {
					badge.setVisibility(View.GONE);
				}
			}
		}
	}

	// 设置修改标志
	private void setModified() {
		Intent data = new Intent();
		data.putExtra("action", "modified");
		setResult(RESULT_OK, data);
	}

	// 设置接收标志
	private void setRecvFlag(final UserMsg userMsg, final int position) {
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("id", String.valueOf(userMsg.getId())));
		args.add(new BasicNameValuePair("userId", String.valueOf(userId)));

		HttpUtil.doPost(activity, "", "/hw/userMsgService/setRecvFlag.action", args, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					int ret = 0;
					if (!Utils.isEmpty(response)) {
						ret = Integer.parseInt(response);
					}

					if (ret > 0) {
						userMsg.setRecvFlag(1);
						userMsg.setRecvTime(new Date());
						adapter.notifyItemChanged(position);

						int msgTypeId = userMsg.getMsgTypeId();
						if (msgCnts != null && msgCnts.containsKey(msgTypeId)) {
							long newCnt = msgCnts.get(msgTypeId) - 1;  //未读数量减1
							msgCnts.put(msgTypeId, newCnt);
							showBadge();  //刷新badge
						}
						setModified();  //设置modified标志
					} else {
						DialogUtils.alert(activity, "提示", "保存失败");
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "错误", "保存失败：" + e.getMessage());
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
				if (!Utils.isConnectError(e)) {
					DialogUtils.alert(activity, "服务端错误", "保存失败：" + e.getMessage());
				}
			}
		});
	}

}
