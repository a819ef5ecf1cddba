/*
 * Shows a member's card balance and a list of account records for one of two operation types, and
 * opens a separate screen that adds to the balance. onCreate reads the user id and PageInfoUser
 * from the intent, then showInfo renders the balance and selects a tab through toggleOperateType,
 * which maps the pressed toggle to an operate id and calls loadData. loadData posts the card and
 * operate ids, and if the reply still matches the current tab, it parses it into items and
 * showData binds a new adapter. tabId0 is shared state that decides whether a reload happens.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.MemberCardAccountAdapter;
import com.lordedex.hwas.entity.MemberCardAccount;
import com.lordedex.hwas.entity.PageInfoUser;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 我的钱包 */
public class MemberCardActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MemberCardActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private Button btnAccountOperate;
	private ToggleButton btnOperateType1, btnOperateType2;
	
	/**
	 * Used only by setStatusBar, together with mAlpha.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private TextView tvMemberCardBalance;

	private RecyclerView rvItems;
	
	private int userId = 0;
	private PageInfoUser info;
	private MemberCardAccountAdapter adapter;
	private List<MemberCardAccount> items;
	/**
	 * Holds either a toggle's view id, which forces the next load, or the operate id (1 or 2) last
	 * requested; loadData skips a request when it equals the new operate id.
	 */
	private int tabId0 = 0;
	
	/**
	 * Matches the AccountOperateActivity result in onActivityResult.
	 */
	private static final int REQ_ACCOUNT_OPERATE = 30101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_member_card);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvMemberCardBalance = (TextView) findViewById(R.id.tvMemberCardBalance);

			btnAccountOperate = (Button) findViewById(R.id.btnAccountOperate);

			btnOperateType1 = (ToggleButton) findViewById(R.id.btnOperateType1);
			btnOperateType2 = (ToggleButton) findViewById(R.id.btnOperateType2);

			rvItems = (RecyclerView) findViewById(R.id.rvItems);
			LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
			manager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(manager);
			rvItems.setItemAnimator(new DefaultItemAnimator());
			rvItems.addItemDecoration(new SpacesItemDecoration(0));

			Bundle extras = getIntent().getExtras();
			// If the intent has no extras this throws, and the catch below only logs it, so the
			// screen stays without data.
			userId = extras.getInt("userId", 0);
			info = (PageInfoUser) extras.getSerializable("info");

			if(userId > 0 && info != null) {
				// A generated view id never equals operate id 1 or 2, so the first loadData cannot
				// be skipped.
				tabId0 = R.id.btnOperateType1;
				showInfo();
			}else {
				// Listeners are attached only in showInfo, so on this path none of the buttons
				// respond.
				btnAccountOperate.setVisibility(View.INVISIBLE);
				DialogUtils.alert(activity, "缺失用户信息，加载钱包信息失败");
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(adapter != null) {
				adapter.clearEx();
			}
		}catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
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
				case R.id.btnAccountOperate:
					accountOperate();
					break;
				case R.id.btnOperateType1:
				case R.id.btnOperateType2:
					toggleOperateType(v.getId());
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_ACCOUNT_OPERATE:
					try {
						// The returned amount is added in double arithmetic: a balance of 10.00
						// plus 5.5 gives 15.5, which showInfo shows as ¥15.50元.
						double amount = data.getExtras().getDouble("amount");
    					
    					double n = info.getMyCardBalance().doubleValue() + amount;

    					info.setMyCardBalance(new BigDecimal(n));
    					
    					// 充值
    					tabId0 = R.id.btnOperateType2;
    					setModified();
    					showInfo();
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage(), e);
					}
					break;
				default:
					break;
			}
		}
	}
	
	private void setModified() {
		Intent intent = new Intent();
		intent.putExtra("action", "modified");
		// Lets the calling screen learn from the result intent that the balance changed.
		this.setResult(RESULT_OK, intent);
	}
	
	private void showInfo() {
		// Rounds HALF_UP to two places, so a balance of 12.345 shows as ¥12.35元.
		String balance = "¥" + info.getMyCardBalance().setScale(2, RoundingMode.HALF_UP).toString() + "元";
		tvMemberCardBalance.setText(balance);

		btnAccountOperate.setOnClickListener(this);
		btnOperateType1.setOnClickListener(this);
		btnOperateType2.setOnClickListener(this);
		
		toggleOperateType(tabId0);
	}
	
	private void toggleOperateType(int id) {
		int tabId = 0;
		// The first toggle loads operate id 2 and the second loads 1. Any other id unchecks both
		// and loads nothing.
		if(id == btnOperateType1.getId()) {
			btnOperateType1.setChecked(true);
			tabId = 2;
		}else {
			btnOperateType1.setChecked(false);
			tabId = 0;
		}
		if(id == btnOperateType2.getId()) {
			btnOperateType2.setChecked(true);
			tabId = 1;
		}else {
			btnOperateType2.setChecked(false);
		}
		if(tabId > 0) {
			loadData(tabId);
		}
	}
	
	private void loadData(final int tabId) {
		// Selecting the tab that is already loaded sends no request.
		if(tabId0 == tabId) {
			return;
		}
		// Set before the request so that onFinish can drop a reply meant for an earlier tab.
		tabId0 = tabId;
		
		if(adapter != null) {
			adapter.clearEx();
		}
		List<NameValuePair> params = new ArrayList<>();
		// The user id is sent as the card id.
		params.add(new BasicNameValuePair("cardId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("operateId", String.valueOf(tabId)));
		
		HttpUtil.doPost(activity, "", "/hw/memberCardAccountService/findByCardAndOperateId.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// The user switched tabs after this request was sent, so its data no longer
					// matches the toggles.
					if(tabId0 != tabId) return;
					// An empty response leaves items as it was: the list that the adapter shares and
					// emptied above. It is null only before the first successful load.
					if(! Utils.isEmpty(response)) {
						final Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						items = gson.fromJson(response, new TypeToken<List<MemberCardAccount>>() {}.getType());
					}
					if(items == null) {
						items = new ArrayList<>();
					}
					showData();
				}catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			}
		});
	}

	private void showData() {
		try {
			// A new adapter is built on every load and replaces the old one on the RecyclerView.
			adapter = new MemberCardAccountAdapter(activity, R.layout.item_member_card_account, items);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if(position >= 0) {
						try {
							items.size();
						}catch (Exception e) {
							LogUtil.log(TAG, e.getMessage());
						}
					}
				}
			});
			rvItems.setAdapter(adapter);
		}catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void accountOperate() {
		// Opens the operation screen for this user; its result returns to onActivityResult under
		// REQ_ACCOUNT_OPERATE.
		Intent intent = new Intent(activity, AccountOperateActivity.class);
		Bundle b = new Bundle();
		b.putInt("userId", userId);
		intent.putExtras(b);
		startActivityForResult(intent, REQ_ACCOUNT_OPERATE);
	}
}
