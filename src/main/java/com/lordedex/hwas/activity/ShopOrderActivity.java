/*
 * Checkout screen for buying one goods item. It reads the user id, quantity and goods from the
 * launching intent, shows the item with its price and running amount, and asks the server for the
 * user's default address and the available pay and delivery modes. The user can pick an address in
 * another activity, pick modes from bottom dialogs and change the quantity; submit then confirms
 * the amount and posts the order as form fields plus a JSON detail list. A successful reply is
 * stored in orders, the view switches to the result panel and the payment activity starts, whose
 * OK result marks the local order as paid. Closing returns orders to the caller.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DialogAdapter;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.entity.OrderDetail;
import com.lordedex.hwas.entity.OrderPayMode;
import com.lordedex.hwas.entity.OrderRecvMode;
import com.lordedex.hwas.entity.Orders;
import com.lordedex.hwas.entity.PageInfoOrder;
import com.lordedex.hwas.entity.UserAddress;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopOrderActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = ShopOrderActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell an
	 * address pick from a payment return.
	 */
	private final static int REQ_SELECT_ADDRESS = 10801;
	private final static int REQ_PAY = 10802;

	private Toolbar mToolbar = null;
	private TextView tvActivityTitle;

	private LinearLayout divOrderInfo;
	private LinearLayout divSelectAddress;
	private LinearLayout divAddressInfo;
	private TextView tvUser;
	private TextView tvAddress;
	private LinearLayout divPayMode;
	private TextView tvPayMode;
	private LinearLayout divRecvMode;
	private TextView tvRecvMode;

	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvQuantity;
	private Button btnIncreaseQuantity;
	private EditText editQuantity;
	private Button btnDecreaseQuantity;
	private TextView tvAmountLbl;
	private TextView tvAmountVal;

	private TextView tvAmountTotal;
	private Button btnSubmit;

	private LinearLayout divOrderResult;
	private TextView tvResultTitle;
	private TextView tvResultDesc;
	private Button btnClose;

	private ImageLoader il = null;

	/**
	 * 状态栏颜色
	 */
	private int mColor = 0x00FDFDFD;
	/**
	 * 透明度
	 */
	private int mAlpha = 0;

	/**
	 * Copied from the intent extras in onCreate; the screen only becomes interactive when userId
	 * is above zero and good is non-null.
	 */
	private int userId = 0;
	/**
	 * Kept within 1 to 1000 by the click handlers, and raised to 1 on start if the extra was
	 * missing or below one.
	 */
	private int quantity = 0;
	private Goods good = null;
	/**
	 * Null until the page info reply carries a default address or the user picks one; submitOrder
	 * refuses to post while it is null, and getAddress relies on it being non-null.
	 */
	private UserAddress userAddress = null;
	/**
	 * Replaced by the lists from the page info reply before the adapters are built, so a dialog
	 * position indexes the same list the adapter was given.
	 */
	private List<OrderPayMode> payModes = new ArrayList<OrderPayMode>();
	private List<OrderRecvMode> recvModes = new ArrayList<OrderRecvMode>();
	/**
	 * Built only after page info arrives, which is why onDestroy checks them for null.
	 */
	private DialogAdapter adapterPayMode = null;
	private DialogAdapter adapterRecvMode = null;
	private OrderPayMode selectedPayMode = null;
	private OrderRecvMode selectedRecvMode = null;
	/**
	 * Order returned by the server after a successful submit; showResult, payOrder and doClose all
	 * read it.
	 */
	private Orders orders = null;
	/**
	 * Total with two decimals, rewritten by showQuantity and reused both in the confirm dialog and
	 * as the submitted amount field, so the posted value matches what the user last saw.
	 */
	private String amountStr = "0.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure while wiring views or reading extras, such as a missing extras bundle, is
		// only logged and leaves an empty screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_shop_order);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

			divOrderInfo = (LinearLayout) findViewById(R.id.divOrderInfo);
			divSelectAddress = (LinearLayout) findViewById(R.id.divSelectAddress);
			divAddressInfo = (LinearLayout) findViewById(R.id.divAddressInfo);
			tvUser = (TextView) findViewById(R.id.tvUser);
			tvAddress = (TextView) findViewById(R.id.tvAddress);

			divPayMode = (LinearLayout) findViewById(R.id.divPayMode);
			tvPayMode = (TextView) findViewById(R.id.tvPayMode);
			divRecvMode = (LinearLayout) findViewById(R.id.divRecvMode);
			tvRecvMode = (TextView) findViewById(R.id.tvRecvMode);

			ivIcon = (ImageView) findViewById(R.id.ivIcon);
			tvName = (TextView) findViewById(R.id.tvName);
			tvPrice = (TextView) findViewById(R.id.tvPrice);
			tvQuantity = (TextView) findViewById(R.id.tvQuantity);
			btnIncreaseQuantity = (Button) findViewById(R.id.btnIncreaseQuantity);
			editQuantity = (EditText) findViewById(R.id.editQuantity);
			btnDecreaseQuantity = (Button) findViewById(R.id.btnDecreaseQuantity);

			tvAmountLbl = (TextView) findViewById(R.id.tvAmountLbl);
			tvAmountVal = (TextView) findViewById(R.id.tvAmountVal);

			tvAmountTotal = (TextView) findViewById(R.id.tvAmountTotal);

			btnSubmit = (Button) findViewById(R.id.btnSubmit);

			divOrderResult = (LinearLayout) findViewById(R.id.divOrderResult);
			tvResultTitle = (TextView) findViewById(R.id.tvResultTitle);
			tvResultDesc = (TextView) findViewById(R.id.tvResultDesc);

			btnClose = (Button) findViewById(R.id.btnClose);

			il = new ImageLoader(this, 0, 0, false);

			Bundle bundle = getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			quantity = bundle.getInt("quantity", 0);
			good = (Goods) bundle.getSerializable("good");

			// Without a positive user id or a goods object no listeners are attached and no data
			// is loaded, so the screen stays inert.
			if (userId > 0 && good != null) {
				if (quantity < 1) {
					quantity = 1;
				}
				divSelectAddress.setOnClickListener(this);
				divPayMode.setOnClickListener(this);
				divRecvMode.setOnClickListener(this);
				divAddressInfo.setOnClickListener(this);

				btnDecreaseQuantity.setOnClickListener(this);
				btnIncreaseQuantity.setOnClickListener(this);

				btnSubmit.setOnClickListener(this);

				btnClose.setOnClickListener(this);

				// showData fills the item views, computes the amount and then starts the page info
				// request.
				showData();
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image loader and both adapters are released through clearEx; the adapters may still
		// be null if page info never arrived.
		try {
			if (il != null) {
				il.clearEx();
			}
			if (adapterPayMode != null) {
				adapterPayMode.clearEx();
			}
			if (adapterRecvMode != null) {
				adapterRecvMode.clearEx();
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		// 这里是 状态栏字体颜色设置黑色，为了使上面 电量那些图标显示清楚.
		StatusBarUtil.setLightMode(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			// Both the empty-address prompt and the filled address panel open the same address
			// picker.
			switch (v.getId()) {
				case R.id.divSelectAddress:
				case R.id.divAddressInfo:
					selectAddress();
					break;
				case R.id.divPayMode:
					selectPayMode();
					break;
				case R.id.divRecvMode:
					selectRecvMode();
					break;
				// Each quantity button changes the count by one and clamps it to the range 1 to
				// 1000, then showQuantity recomputes the totals from the new value.
				case R.id.btnDecreaseQuantity:
					quantity++;
					if (quantity > 1000) {
						quantity = 1000;
					}
					showQuantity();
					break;
				case R.id.btnIncreaseQuantity:
					quantity--;
					if (quantity < 1) {
						quantity = 1;
					}
					showQuantity();
					break;
				case R.id.btnSubmit:
					doSubmit();
					break;
				case R.id.btnClose:
					doClose();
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
			// Cancelled pickers and payments return without RESULT_OK and leave all state
			// untouched.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case REQ_SELECT_ADDRESS:
						// A picked address replaces the current one only when the result carries a
						// non-null userAddress, so an empty result keeps the previous choice.
						if (data != null) {
							Bundle bundle = data.getExtras();
							if (bundle != null) {
								UserAddress result = (UserAddress) bundle.getSerializable("userAddress");
								if (result != null) {
									userAddress = result;
									showAddress();
								}
							}
						}
						break;
					case REQ_PAY:
						// A successful payment updates only the local order to state 3 with its
						// label and redraws the result panel; no request is sent from here.
						if (orders != null) {
							orders.setStateId(3);
							orders.setStateName("待发货");
							showResult();
						}
						break;
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * 装载页信息
	 */
	private void loadPageInfo() {
		// Posts the client type and user id; the reply is parsed as PageInfoOrder using the shared
		// date format.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoOrder.action", params,
				new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							if (!Utils.isEmpty(response)) {
								Type type = new TypeToken<PageInfoOrder>(){}.getType();
								Gson gson = new GsonBuilder()
										.setDateFormat(Const.DATETIME_FORMAT)
										.create();
								PageInfoOrder result = gson.fromJson(response, type);
								if (result != null) {
									userAddress = result.getDefaultAddress();
									payModes = result.getPayModes();
									recvModes = result.getRecvModes();
									// Each pay mode type gets the icon_pay_ prefix before the
									// adapter reads it through the modeType field name; the first
									// pay mode and the first delivery mode become the defaults.
									if (payModes != null && payModes.size() > 0) {
										for (OrderPayMode mode : payModes) {
											mode.setModeType("icon_pay_" + mode.getModeType());
										}
										selectedPayMode = payModes.get(0);
										showPayMode();
									}
									if (recvModes != null && recvModes.size() > 0) {
										selectedRecvMode = recvModes.get(0);
										showRecvMode();
									}
									// The pay adapter gets the layout, title and icon view ids
									// plus the field names name and modeType; the delivery adapter
									// gets only the title view and the name field.
									adapterPayMode = new DialogAdapter(
											activity, R.layout.item_dialog_select, R.id.tvTitle, R.id.ivIcon,
											payModes, "name", "modeType");
									adapterRecvMode = new DialogAdapter(
											activity, R.layout.item_dialog_select, R.id.tvTitle,
											recvModes, "name");
									// Shows the default address, or the select prompt when the
									// reply had none.
									showAddress();
								}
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
	 * 显示支付方式
	 */
	private void showPayMode() {
		if (selectedPayMode != null) {
			tvPayMode.setText(selectedPayMode.getName());
		} else {
			tvPayMode.setText("请选择");
		}
	}

	/**
	 * 显示配送方式
	 */
	private void showRecvMode() {
		if (selectedRecvMode != null) {
			tvRecvMode.setText(selectedRecvMode.getName());
		} else {
			tvRecvMode.setText("请选择");
		}
	}

	/**
	 * 获取地址
	 */
	private String getAddress() {
		// Callers must check userAddress first; showAddress and submitOrder only reach this with a
		// non-null address.
		return Utils.toAddress(userAddress.getProvinceName(),
				userAddress.getCityName(),
				userAddress.getDistrictName(),
				userAddress.getAddress(),
				"",
				"");
	}

	/**
	 * 显示地址
	 */
	private void showAddress() {
		// Exactly one of the two address panels is visible at a time.
		if (userAddress == null) {
			divAddressInfo.setVisibility(View.GONE);
			divSelectAddress.setVisibility(View.VISIBLE);
		} else {
			divSelectAddress.setVisibility(View.GONE);
			divAddressInfo.setVisibility(View.VISIBLE);
			tvUser.setText(userAddress.getReceiverName() + " " + userAddress.getPhone());
			String address = getAddress();
			tvAddress.setText(address);
		}
	}

	/**
	 * 显示数量
	 */
	private void showQuantity() {
		tvQuantity.setText("x" + quantity);
		editQuantity.setText("" + quantity);
		// Multiplies in double and then rounds half up to two places; for a price of 19.90 and
		// quantity 3 the product is 59.699999..., which becomes 59.70. The label always reports
		// one goods line since only one item is ordered.
		double a = good.getPrice().doubleValue();
		double b = (double) quantity;
		amountStr = new BigDecimal(a * b).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		String amountVal = "¥" + amountStr;
		tvAmountLbl.setText("共1件商品 共计：");
		tvAmountVal.setText(amountVal);
		tvAmountTotal.setText(amountVal);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		// quantity is at least 1 after onCreate, so this guard mainly stops a missing good from
		// reaching the price calls.
		if (good != null && quantity > 0) {
			String name = good.getName();
			String price = "¥" + good.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			tvName.setText(name);
			tvPrice.setText(price);
			String path = good.getIcon();
			Date lastModified = good.getLastModified();
			// The icon loads only when both a path and a last-modified date exist; the date is
			// passed to the loader with the file name and URL.
			if (!Utils.isEmpty(path) && lastModified != null) {
				String filename = Utils.toFileName(path);
				String url = Utils.toUrl(path);
				il.loadUrl(ivIcon, filename, url, lastModified);
			}
			showQuantity();
			loadPageInfo();
		}
	}

	/**
	 * 选择地址
	 */
	private void selectAddress() {
		// AddressActivity opens in select mode, and its chosen address comes back through
		// onActivityResult under REQ_SELECT_ADDRESS.
		Intent intent = new Intent(activity, AddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putString("title", "选择收货地址");
		bundle.putString("action", "select");
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_SELECT_ADDRESS);
	}

	/**
	 * 选择支付方式
	 */
	private void selectPayMode() {
		DialogUtils.select(activity, adapterPayMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				try {
					// The clicked position indexes payModes directly; any exception, such as an
					// index outside the list, is only logged.
					OrderPayMode obj = payModes.get(position);
					if (obj != null) {
						selectedPayMode = obj;
						showPayMode();
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
		}, Gravity.BOTTOM, true);
	}

	/**
	 * 选择配送方式
	 */
	private void selectRecvMode() {
		// Same flow as the pay mode dialog, but over recvModes with the delivery adapter.
		DialogUtils.select(activity, adapterRecvMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				try {
					OrderRecvMode obj = recvModes.get(position);
					if (obj != null) {
						selectedRecvMode = obj;
						showRecvMode();
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
		}, Gravity.BOTTOM, true);
	}

	/**
	 * 提交事件
	 */
	private void doSubmit() {
		// The confirm dialog shows the same amountStr that will be posted; submitOrder runs only
		// from its positive button.
		String message = "¥" + amountStr + "元";
		DialogUtils.confirmWithFocusAndCancel(activity, "确认", "确定提交订单吗？", message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					submitOrder();
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Checks run in the order address, pay mode, delivery mode, and the first missing one is
		// reported in an alert before anything is sent.
		if (userAddress == null) {
			DialogUtils.alert(activity, "请先选择收货地址");
			return;
		}
		if (selectedPayMode == null) {
			DialogUtils.alert(activity, "请先选择支付方式");
			return;
		}
		if (selectedRecvMode == null) {
			DialogUtils.alert(activity, "请先选择配送方式");
			return;
		}

		int payModeId = selectedPayMode.getId();
		int recvModeId = selectedRecvMode.getId();

		int goodsId = good.getId();
		String goodsName = good.getName();
		String goodsIcon = good.getIcon();
		Date goodsLastModified = good.getLastModified();
		String strGoodsLastModified = Utils.formatDateTime(goodsLastModified);
		// Price and discount are rounded half up to two decimals before being sent both as form
		// fields and inside the detail.
		BigDecimal bdPrice = good.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP);
		String price = bdPrice.toString();
		BigDecimal bdDiscount = good.getDiscount().setScale(2, BigDecimal.ROUND_HALF_UP);
		String discount = bdDiscount.toString();
		List<OrderDetail> details = new ArrayList<OrderDetail>();
		// The single detail repeats the goods snapshot, price, discount and quantity that the form
		// fields also carry, with both ids set to zero.
		OrderDetail obj = new OrderDetail();
		obj.setId(0);
		obj.setOrderId(0);
		obj.setGoodsId(goodsId);
		obj.setGoodsName(goodsName);
		obj.setGoodsIcon(goodsIcon);
		obj.setGoodsLastModified(goodsLastModified);
		obj.setPrice(bdPrice);
		obj.setDiscount(bdDiscount);
		obj.setQuantity(quantity);
		obj.setDescription(goodsName);
		details.add(obj);
		// Dates in the detail list are written with the same format used when parsing replies.
		Gson gson = new GsonBuilder()
				.setDateFormat(Const.DATETIME_FORMAT)
				.create();
		String detailsJson = gson.toJson(details);
		String recvAddress = getAddress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "0"));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("orderNo", ""));
        params.add(new BasicNameValuePair("goodsId", String.valueOf(goodsId)));
        params.add(new BasicNameValuePair("goodsName", goodsName));
        params.add(new BasicNameValuePair("goodsIcon", goodsIcon));
        params.add(new BasicNameValuePair("goodsLastModified", strGoodsLastModified));
        params.add(new BasicNameValuePair("price", price));
        params.add(new BasicNameValuePair("discount", discount));
        params.add(new BasicNameValuePair("quantity", "" + quantity));
        params.add(new BasicNameValuePair("amount", amountStr));
        params.add(new BasicNameValuePair("freightFee", "0.0"));
        params.add(new BasicNameValuePair("recvModeId", String.valueOf(recvModeId)));
        params.add(new BasicNameValuePair("recvAddress", recvAddress));
        params.add(new BasicNameValuePair("recvPostcode", userAddress.getPostcode()));
        params.add(new BasicNameValuePair("receiver", userAddress.getReceiverName()));
        params.add(new BasicNameValuePair("receiverPhone", userAddress.getPhone()));
        params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
        params.add(new BasicNameValuePair("payBacked", "0"));
        params.add(new BasicNameValuePair("invoiceTypeId", "1"));
        params.add(new BasicNameValuePair("invoiceTitle", userAddress.getReceiverName()));
        params.add(new BasicNameValuePair("invoiceContent", good.getName()));
        params.add(new BasicNameValuePair("invoicePrinted", "0"));
		// The order is posted with state 2, the state showResult describes as placed but unpaid;
		// freight is fixed at zero and payBacked and invoicePrinted at 0.
		params.add(new BasicNameValuePair("stateId", "2"));
		params.add(new BasicNameValuePair("description", "购买商品"));
		params.add(new BasicNameValuePair("detailsJson", detailsJson));
		HttpUtil.doPost(activity, "下单中", "/hw/ordersService/set.action", params,
				new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							if (!Utils.isEmpty(response)) {
								Gson gson = new GsonBuilder()
										.setDateFormat(Const.DATETIME_FORMAT)
										.create();
								// A non-empty reply that parses to an order counts as success; an
								// empty reply, a parse failure or a transport error all end in the
								// same failure alert.
								Orders result = gson.fromJson(response, Orders.class);
								if (result != null) {
									orders = result;
									// The result panel is shown before payment starts, so it still
									// reads as unpaid if the user leaves the payment screen
									// without an OK result.
									showResult();
									payOrder();
									return;
								}
							}
							DialogUtils.alert(activity, "下单失败");
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage(), e);
							DialogUtils.alert(activity, "下单失败");
						}
					}

					@Override
					public void onError(Exception ex) {
						LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
						DialogUtils.alert(activity, "下单失败");
					}
				});
	}

	/**
	 * 支付订单
	 */
	private void payOrder() {
		if (orders != null) {
			// The pay mode comes from the user's selection if present, otherwise from the returned
			// order; if neither yields a positive id and a non-empty name, a fixed id and name are
			// used.
			int payModeId = orders.getPayModeId();
			String payModeName = orders.getPayModeName();
			if (selectedPayMode != null) {
				payModeId = selectedPayMode.getId();
				payModeName = selectedPayMode.getName();
			}
			if (payModeId <= 0 || Utils.isEmpty(payModeName)) {
				payModeId = 3;
				payModeName = "微信支付";
			}
			Intent intent = new Intent(activity, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("userId", orders.getUserId());
			bundle.putInt("payModeId", payModeId);
			bundle.putString("payModeName", payModeName);
			bundle.putString("bizType", "购买商品");
			bundle.putString("bizTbl", "Orders");
			bundle.putInt("bizId", orders.getId());
			bundle.putString("bizNo", orders.getOrderNo());
			// The payment screen receives the server's order id, number, amount and transaction id
			// rather than local values; its OK result is handled under REQ_PAY.
			bundle.putDouble("bizFee", orders.getAmount().doubleValue());
			bundle.putString("payTransactionId", orders.getPayTransactionId());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_PAY);
		}
	}

	/**
	 * 显示结果
	 */
	private void showResult() {
		tvActivityTitle.setText("下单结果");

		divOrderInfo.setVisibility(View.GONE);
		divOrderResult.setVisibility(View.VISIBLE);

		// Only states 2 and 3 set the texts; any other state keeps whatever the result views
		// already contained.
		if (orders.getStateId() == 2) {
			tvResultTitle.setText("下单成功");
			tvResultDesc.setText("下单成功，尚未支付，您可以在待付款里\n继续完成支付");
		} else if (orders.getStateId() == 3) {
			tvResultTitle.setText("下单成功");
			tvResultDesc.setText("下单成功，并已支付");
		}
	}

	/**
	 * 关闭事件
	 */
	private void doClose() {
		// Always reports RESULT_OK with orders attached, which is null if no order was placed.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orders", orders);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
