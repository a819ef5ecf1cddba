/*
 * Lists the stored user's reward cards with exchange state 0 and lets the user exchange all of
 * them in one request. onCreate reads the user id from the default shared preferences and loads
 * only when it is positive. loadData posts to the server, parses the JSON array into items with
 * Gson, and showData binds the list. The exchange button goes through doExchange's confirmation to
 * submitExchange, which posts the joined ids and then calls loadData again, so every load rewrites
 * the shared items field.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainRewardAdapter;
import com.lordedex.hwas.entity.TrainRewardCard;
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

/**
 * 奖励卡片
 * 
 */
public class TrainRewardActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = TrainRewardActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private Button btnExchange;
	private RecyclerView rvItems;
	private TrainRewardAdapter adapter;
	private List<TrainRewardCard> items;

	/**
	 * Colour and alpha handed to StatusBarUtil.setColor in setStatusBar.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	private SharedPreferences pref;
	/**
	 * Stays 0 when no user id is stored; nothing is loaded then, items stays null, and doExchange
	 * shows its empty-list alert.
	 */
	private int userId = 0;
	private int isTeacher = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and swallowed, so the screen can open partly built
		// instead of crashing.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_train_reward);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			btnExchange = (Button) findViewById(R.id.btnExchange);
			rvItems = (RecyclerView) findViewById(R.id.rvItems);

			btnExchange.setOnClickListener(this);

			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			if (userId > 0) {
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
			// The adapter exists only after a load has reached showData, so it can still be null
			// here.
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

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btnExchange) {
				doExchange();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	private void loadData() {
		final String url = "/hw/trainRewardCardService/findByExchangeState.action";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		// The same filter is sent on every load, including the reload after an exchange.
		params.add(new BasicNameValuePair("exchangeState", "0"));

		HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// An empty response leaves items as it was: null on the first load, or the
					// previous list on a reload.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(
								Const.DATETIME_FORMAT).create();
						Type type = new TypeToken<List<TrainRewardCard>>() {
						}.getType();
						items = gson.fromJson(response, type);
					}
					// Gson returns null for a body of JSON null; an empty list keeps showData and
					// doExchange working.
					if (items == null) {
						items = new ArrayList<>();
					}
					// Runs on every load and replaces the layout manager and the adapter each
					// time.
					showData();
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception ex) {
				// Errors are only logged, and items keeps its previous value.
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

			adapter = new TrainRewardAdapter(activity,
					R.layout.item_train_reward, items);

			// The listener is empty, so tapping a card does nothing.
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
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
	 * Asks for confirmation with the listed cards' values summed. Only the positive button
	 * submits; with no card listed it says so.
	 */
	private void doExchange() {
		if (items == null || items.size() == 0) {
			DialogUtils.alert(activity, "暂无可兑换的奖励卡片");
			return;
		}
		// Sums the int fee values; for example, cards worth 10, 20 and 5 give 35, and the message
		// names 3 cards.
		int feeValue = 0;
		for (TrainRewardCard item : items) {
			feeValue += item.getFeeValue();
		}
		DialogUtils.confirmWithFocusAndCancel(activity, "确认", "确定兑换这" + items.size() + "张奖励卡片吗？", String.valueOf(feeValue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							submitExchange();
						} catch (Exception ex) {
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
					}
				});
	}

	/**
	 * Sends the listed cards' ids to the server, which marks them exchanged; the list is then
	 * loaded again and leaves them out.
	 */
	private void submitExchange() {
		String ids = "";
		// Reached only through doExchange, so items is non-null and non-empty here.
		for (TrainRewardCard item : items) {
			// The comma goes in only once ids is non-empty; for example, ids 4, 9 and 12 give
			// "4,9,12".
			ids += (ids.length() > 0 ? "," : "") + item.getId();
		}
		final String url = "/hw/trainRewardCardService/exchange.action";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("ids", ids));

		HttpUtil.doPost(activity, "兑换中", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				// The response body is ignored; any completed request counts as success and
				// triggers a reload.
				loadData();
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				DialogUtils.alert(activity, "兑换失败");
			}
		});
	}

}
