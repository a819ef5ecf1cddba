/*
 * Lets a user top up a wallet by picking one of seven preset amounts or typing an amount, then
 * pays in two steps. preparePay validates the amount and posts it to the server, which returns a
 * charge record kept in mcp. doPay then opens PayActivity for that record under a request code.
 * When payment returns OK, onActivityResult marks mcp as paid and finishes with the total
 * credited, paid plus bonus, as the result. Nothing is wired up unless the intent carries a
 * positive userId.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.AccountOperateAdapter;
import com.lordedex.hwas.entity.MemberCardMoney;
import com.lordedex.hwas.entity.MemberCardOperate;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账户操作界面
 */
public class AccountOperateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AccountOperateActivity.class.getSimpleName();
	
	/**
	 * Request code matched in onActivityResult to recognise the payment screen's reply.
	 */
	private static final int REQ_PAY = 10104;
	
	private Toolbar mToolbar;
	private EditText editChargeValue;
	private Button btnSubmit;
	private RecyclerView rvItems;
	private List<MemberCardMoney> items;
	private AccountOperateAdapter adapter;
	
	private int mColor = 0xfdfdfd;
	private int mAlpha = 0;
	
	private int userId = 0;
	/**
	 * Amounts from the last preparePay call: the paid part, the bonus, and their sum, which is
	 * returned to the caller after payment.
	 */
	private double payFee = 0;
	private double giveFee = 0;
	private double totalFee = 0;
	/**
	 * Charge record created by the server in preparePay; doPay and onActivityResult do nothing
	 * while it is null.
	 */
	private MemberCardOperate mcp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_account_operate);
			
			// 工具条
			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			editChargeValue = (EditText)findViewById(R.id.editChargeValue);
			btnSubmit = (Button)findViewById(R.id.btnSubmit);
			rvItems = (RecyclerView)findViewById(R.id.rvItems);
			
			// 参数
			Bundle bundle = getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			
			// Without a positive userId the submit button has no listener and no presets are
			// loaded.
			if (userId > 0) {
				btnSubmit.setOnClickListener(this);
				
				loadMoney();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// The adapter exists only after showMoney ran, which needs a positive userId.
			if (adapter != null) {
				adapter.clearEx();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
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
				case R.id.btnSubmit:
					preparePay();
					break;
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
						
		// Only a successful reply to REQ_PAY counts; a cancelled or failed payment leaves this
		// screen open.
		if (requestCode == REQ_PAY && resultCode == RESULT_OK) {
			// 支付成功
			try {
				// 返回
				if (mcp != null) {
					// Updates only the local copy of the record; the caller receives just the
					// amount, e.g. 50 + 2 = 52.0 for the second preset.
					mcp.setPayStateId(3);
					mcp.setPayStateName("已支付");
					Intent intent = new Intent();
		            Bundle bundle = new Bundle();
		            bundle.putDouble("amount", totalFee);
		            intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			} catch (Exception ex) {
				LogUtil.log(TAG, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * 加载充值额度
	 */
	private void loadMoney() {
		
		items = new ArrayList<>();
		// Each preset pairs a charge with a bonus, e.g. a charge of 200 adds 20 extra, 220 in
		// total.
		items.add(new MemberCardMoney(1, new BigDecimal(1),     new BigDecimal(0)));
		items.add(new MemberCardMoney(1, new BigDecimal(50),    new BigDecimal(2)));
		items.add(new MemberCardMoney(1, new BigDecimal(100),   new BigDecimal(5)));
		items.add(new MemberCardMoney(1, new BigDecimal(200),   new BigDecimal(20)));
		items.add(new MemberCardMoney(1, new BigDecimal(500),   new BigDecimal(50)));
		items.add(new MemberCardMoney(1, new BigDecimal(1000),  new BigDecimal(100)));
		items.add(new MemberCardMoney(1, new BigDecimal(5000),  new BigDecimal(500)));
		
		showMoney();
	}
	
	/**
	 * 显示充值额度
	 */
	private void showMoney() {
		// Presets are laid out three per row.
		GridLayoutManager manager = new GridLayoutManager(activity, 3);
		manager.setSmoothScrollbarEnabled(true);
		rvItems.setLayoutManager(manager);
		adapter = new AccountOperateAdapter(activity, R.layout.item_account_operate, items);
		
		adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				try {
					if (position >=0 && position < items.size()) {
						for (int i=0; i<items.size(); i++) {
							MemberCardMoney item = items.get(i);
							// Tapping the checked item unchecks it, and every other item is
							// cleared, so at most one preset is selected.
							if (i == position) {
								if (item.isChecked()) {
									item.setChecked(false);
								} else {
									item.setChecked(true);
								}
							} else {
								item.setChecked(false);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage());
				}
			}
		});
		
		rvItems.setAdapter(adapter);
		rvItems.setItemAnimator(new DefaultItemAnimator());
		rvItems.addItemDecoration(new SpacesItemDecoration(15));
	}
	
	/**
	 * 准备支付
	 */
	private void preparePay() {
		
		DecimalFormat format = new DecimalFormat("#0.00");
		
		String chargeValue = editChargeValue.getText().toString();
		// A typed amount takes priority over the selected preset and earns no bonus. With the
		// field empty, the first checked preset supplies both fees and chargeValue becomes their
		// formatted sum, e.g. 100 + 5 gives "105.00".
		if (Utils.isEmpty(chargeValue)) {
			for (int i=0; i<items.size(); i++) {
				MemberCardMoney item = items.get(i);
				if (item.isChecked()) {
					payFee = item.getChargeValue().doubleValue();
					giveFee = item.getGiveValue().doubleValue();
					chargeValue = format.format(payFee + giveFee);
					break;
				}
			}
		} else {
			// A non-numeric entry throws here, and onClick catches and logs it without showing a
			// dialog.
			payFee = Double.parseDouble(chargeValue);
			giveFee = 0;
		}
		
		// 判断
		if (Utils.isEmpty(chargeValue)) {
			DialogUtils.alert(activity, "提示", "金额不能为空");
			return;
		}
		
		if (payFee <= 0) {
			DialogUtils.alert(activity, "提示", "金额太小了（必须大于零）。");
			return;
		}
		
		if (payFee >= 100000000) {
			DialogUtils.alert(activity, "提示", "金额太大了（不能上亿）。");
			return;
		}
		
		// Rejects more than two decimals: 1.999 rounds to 200 cents, and 2.0 differs from 1.999,
		// so it fails. By contrast, 12.34 rounds back to itself and passes.
		if (Math.round(payFee * 100) / 100.0 != payFee) {
			DialogUtils.alert(activity, "提示", "金额精度不能小于分（小数点后只能两位数字）。");
			return;
		}
		
		totalFee = payFee + giveFee;
		
		String payAmount = format.format(payFee);
		String sendAmount = format.format(giveFee);
		// Description sent to the server, e.g. "充100.00元，送5.00元"; the bonus part is left out when
		// the bonus is zero.
		String chargeDesc = "充" + payAmount + "元";
		if (giveFee > 0) {
			chargeDesc += "，送" + sendAmount + "元";
		}
		
		// 准备
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Both fees go to the server as two-decimal strings from the same format.
		nvps.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		nvps.add(new BasicNameValuePair("payFee", payAmount));
		nvps.add(new BasicNameValuePair("giveFee", sendAmount));
		nvps.add(new BasicNameValuePair("desc", chargeDesc));
		HttpUtil.doPost(activity, "准备充值", "/hw/memberCardOperateService/addMoney.action", nvps, new HttpUtilListener(){
			@Override
			public void onFinish(String responseInfo) {
				boolean ok = false;
				try {
					if (!Utils.isEmpty(responseInfo)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						MemberCardOperate item = gson.fromJson(responseInfo, MemberCardOperate.class);
						// A record counts only if it has a positive id; it is stored in mcp before
						// doPay reads it.
						if (item != null && item.getId() > 0) {
							ok = true;
							mcp = item;
						}
					}
					if (ok) {
						// 支付
						doPay();
					} else {
						DialogUtils.alert(activity, "提示", "准备充值失败");
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
					DialogUtils.alert(activity, "提示", "准备充值失败");
				}
			}
			
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				// Connection failures are logged without a dialog.
				if (!Utils.isConnectError(ex)) {
					DialogUtils.alert(activity, "服务端错误", "准备充值失败：" + ex.getMessage());
				}
			}
		});
	}
	
	/**
	 * 支付
	 */
	private void doPay() {
		if (mcp != null) {
			Intent intent = new Intent(activity, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("userId", userId);
			// Payment mode is fixed at 3, named WeChat Pay. The bundle identifies the business
			// record by table, id and charge number, and bizFee is the paid amount without the
			// bonus.
			bundle.putInt("payModeId", 3);
			bundle.putString("payModeName", "微信支付");
			bundle.putString("bizType", "钱包充值");
			bundle.putString("bizTbl", "MemberCardOperate");
			bundle.putInt("bizId", mcp.getId());
			bundle.putString("bizNo", mcp.getChargeNo());
			bundle.putDouble("bizFee", payFee);
			bundle.putString("payTransactionId", "");
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_PAY);
		}
	}
}
