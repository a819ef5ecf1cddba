/*
 * Registers a new user by phone number in two stages: requesting an SMS verification code, then
 * submitting phone, password and code. The code request needs the agreement box checked, a valid
 * phone and a confirmation dialog before it posts to the server. A positive reply starts a
 * countdown that the handler drives with one message per second. The text of tvGetCode doubles as
 * the state flag: only the idle label allows a new request. Registration validates every field
 * locally, posts them, and on success returns the phone as "loginName" with RESULT_OK and
 * finishes.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ClientType;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = RegisterActivity.class.getSimpleName();

	private static final int HTML_TYPE_ABOUT = 901;
	private static final int HTML_TYPE_SERVICE = 902;
	private static final int HTML_TYPE_PRIVACY = 903;
	
	private Toolbar mToolbar;
	private EditText editUser;
	private EditText editPass;
	private EditText editCode;
	private TextView tvGetCode;
	private CheckBox cbxAgreeProtocol;
	private TextView tvServiceProtocol;
	private TextView tvPrivacyProtocol;
	private Button btnOK;
	
	private View mViewNeedOffset;
	
	private static final String GET_CODE_TIPS = "获取验证码";
	/**
	 * Countdown length in one-second ticks; with 60 the label shows 59 down to 1 seconds before
	 * the idle label returns.
	 */
	private int maxCnt = 60;
	/**
	 * Ticks elapsed since the last successful send; sendCode resets it to 0 before each request.
	 */
	private int codeCnt = 0;
	private static final int GET_CODE_COUNT = 701; 
	private ClientType clientType = null;
	
	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity, where
	 * touching views is allowed. Any exception during a tick restores the idle label so the user
	 * is never left with a disabled button.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == GET_CODE_COUNT)
				{
					getCodeCount();
				}
			} catch (Exception e) {
				LogUtil.log(TAG, e.getMessage(), e);
				codeCnt = 0;
				tvGetCode.setText(GET_CODE_TIPS);
				tvGetCode.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * offset is in milliseconds; zero or a negative value posts the message at once.
	 */
	private void sendMessageDelayed(int what, int offset)
	{
		Message message = Message.obtain();
		message.what = what;
		if (offset > 0) {
			handler.sendMessageDelayed(message, offset);
		} else {
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_register);
			
			mViewNeedOffset = (View)findViewById(R.id.view_need_offset);
			
			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			editUser = (EditText)findViewById(R.id.editUser);
			editPass = (EditText)findViewById(R.id.editPass);
			editCode = (EditText)findViewById(R.id.editCode);
			tvGetCode = (TextView)findViewById(R.id.tvGetCode);
			cbxAgreeProtocol = (CheckBox)findViewById(R.id.cbxAgreeProtocol);
			tvServiceProtocol = (TextView)findViewById(R.id.tvServiceProtocol);
			tvPrivacyProtocol = (TextView)findViewById(R.id.tvPrivacyProtocol);
			btnOK = (Button)findViewById(R.id.btnOK);
			
			//设置标题栏
			setSupportActionBar(mToolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
				getSupportActionBar().setTitle("");
			}
			
			// Start in the idle state; doGetCode compares the label text against GET_CODE_TIPS to
			// decide whether a request may start.
			tvGetCode.setText(GET_CODE_TIPS);
			tvGetCode.setEnabled(true);
			tvGetCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						doGetCode();
					} catch (Exception e) {
						LogUtil.log(TAG, "获取验证码失败：" + e.getMessage(), e);
						DialogUtils.alert(activity, "提示", "获取验证码失败");
					}
				}
			});
			
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						doRegister();
					} catch (Exception e) {
						LogUtil.log(TAG, "注册失败：" + e.getMessage(), e);
						DialogUtils.alert(activity, "提示", "注册失败");
					}
				}
			});
			
			tvServiceProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String url = "https://files.example/app/agreement_user.html";
						Utils.showWebUrlActivity(activity, 1, "用户协议", url);
					} catch (Exception e) {
						LogUtil.log(TAG, "打开服务协议失败：" + e.getMessage(), e);
					}
				}
			});
			
			tvPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String url = "https://files.example/app/agreement_privacy.html";
						Utils.showWebUrlActivity(activity, 1, "隐私政策", url);
					} catch (Exception e) {
						LogUtil.log(TAG, "打开隐私协议失败：" + e.getMessage(), e);
					}
				}
			});
			

			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void setStatusBar() {
		// Looks the offset view up here rather than relying on the field set in onCreate, then
		// makes the status bar translucent with alpha 0 over that view and switches to light mode.
		mViewNeedOffset = (View)findViewById(R.id.view_need_offset);
		StatusBarUtil.setTranslucentForImageView(activity, 0, mViewNeedOffset);
		StatusBarUtil.setLightMode(activity);
		
	}

	/**
	 * Checks run in a fixed order: agreement, idle label, empty phone, phone format. The first
	 * failure shows a dialog and stops, and only the dialog's confirm button reaches sendCode.
	 */
	private void doGetCode() 
	{
		if (!cbxAgreeProtocol.isChecked())
		{
			DialogUtils.alert(activity, "提示", "请阅读并同意《用户协议》和《隐私政策》");
			return;
		}

		String txt = tvGetCode.getText().toString();
		// While the label reads "sending", "sent" or a countdown, taps are ignored, which blocks
		// duplicate SMS requests.
		if (!GET_CODE_TIPS.equals(txt))
		{
			return;
		}
		final String phone = editUser.getText().toString();
		if (Utils.isEmpty(phone))
		{
			DialogUtils.alert(activity, "提示", "手机号不能为空");
			return;
		}
		if (!Utils.isPhone(phone))
		{
			DialogUtils.alert(activity, "提示", "请输入有效的手机号");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("确认");
		builder.setMessage("确认给手机号【" + phone + "】发送验证码吗？");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				try {
					sendCode(phone);
				} catch (Exception e) {
					LogUtil.log(TAG, "获取验证码失败：" + e.getMessage(), e);
					DialogUtils.alert(activity, "提示", "获取验证码失败");
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				LogUtil.log(TAG, "取消获取验证码");
			}
		});
		builder.show();
		
	}

	/**
	 * Disables the label and clears the tick count before the POST, so the label is already out of
	 * the idle state while the request is in flight.
	 */
	private void sendCode(final String phone) 
	{
		List<NameValuePair> listItems = new ArrayList<NameValuePair>();
		listItems.add(new BasicNameValuePair("phone", phone));
		
		codeCnt = 0;
		tvGetCode.setText("验证码发送中");
		tvGetCode.setEnabled(false);

		HttpUtil.doPost(activity, "验证码获取中", "/hw/auditService/getCodeByPhone.action", listItems, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				// The reply must be a plain integer. An empty reply counts as 0 and fails, and
				// non-numeric text throws NumberFormatException, which is caught below and also
				// restores the idle label.
				try {
					int nVal = 0;
					if (!Utils.isEmpty(response))
					{
						nVal = Integer.parseInt(response);
					}
					if (nVal > 0)
					{
						tvGetCode.setText("验证码已发送");
						// The first tick arrives one second after the server accepts the request;
						// the label stays disabled throughout the countdown.
						sendMessageDelayed(GET_CODE_COUNT, 1000);
					} else {
						DialogUtils.alert(activity, "提示", "获取验证码失败，请重新获取。");
						tvGetCode.setText(GET_CODE_TIPS);
						tvGetCode.setEnabled(true);
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "错误", "获取验证码失败，请重新获取。" + e.getMessage());
					tvGetCode.setText(GET_CODE_TIPS);
					tvGetCode.setEnabled(true);
				}
			}
			
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				DialogUtils.alert(activity, "服务端错误", "获取验证码失败，请重新获取。");
				tvGetCode.setText(GET_CODE_TIPS);
				tvGetCode.setEnabled(true);
			}

		});				
	
	}

	/**
	 * Each tick adds one and shows maxCnt minus the count. With maxCnt 60, the first tick gives
	 * 59, and the 60th tick gives 0, which re-enables the idle label instead of scheduling another
	 * tick.
	 */
	private void getCodeCount()
	{
		codeCnt++;
		int cnt = maxCnt - codeCnt;
		if (cnt > 0)
		{
			tvGetCode.setText(cnt + "秒后重试");
			sendMessageDelayed(GET_CODE_COUNT, 1000);
		} else {
			tvGetCode.setText(GET_CODE_TIPS);
			tvGetCode.setEnabled(true);
		}
	}

	/**
	 * Validates the agreement, phone, password and code locally so that only complete requests
	 * reach the server. The server's own result codes still cover the same cases, plus an expired
	 * or missing code and an already-registered phone.
	 */
	private void doRegister()
	{
		if (!cbxAgreeProtocol.isChecked())
		{
			DialogUtils.alert(activity, "提示", "请阅读并同意《用户协议》和《隐私政策》");
			return;
		}
		
		final String phone = editUser.getText().toString();
		if (Utils.isEmpty(phone))
		{
			DialogUtils.alert(activity, "提示", "手机号不能为空");
			return;
		}

		if (!Utils.isPhone(phone))
		{
			DialogUtils.alert(activity, "提示", "请输入有效的手机号");
			return;
		}

		String pass = editPass.getText().toString();
		if (Utils.isEmpty(pass))
		{
			DialogUtils.alert(activity, "提示", "密码不能为空");
			return;
		}

		final String code = editCode.getText().toString();
		if (Utils.isEmpty(code))
		{
			DialogUtils.alert(activity, "提示", "验证码不能为空");
			return;
		}
		// Only the length is checked, not the characters: "12345" is rejected, while any six
		// characters pass.
		if (code.length() != 6)
		{
			DialogUtils.alert(activity, "提示", "请输入有效的验证码");
			return;
		}

		if (!cbxAgreeProtocol.isChecked())
		{
			DialogUtils.alert(activity, "提示", "请阅读并同意协议");
			return;
		}
		
		// The password is sent exactly as typed, with no trimming.
		List<NameValuePair> listItems = new ArrayList<NameValuePair>();
		listItems.add(new BasicNameValuePair("phone", phone));
		listItems.add(new BasicNameValuePair("pass", pass));
		listItems.add(new BasicNameValuePair("code", code));
		
		HttpUtil.doPost(activity, "用户注册中", "/hw/auditService/registerByPhone.action", listItems, new HttpUtilListener() {
			
			@Override
			public void onFinish(String response) {

				//注册结果；1：成功，-1：未知错误, -2:手机号不能为空, -3:密码不能为空, -4:验证码不能为空, -5：请先获取验证码, -6:验证码失效, -7:该手机号已注册

				try {
					int nVal = 0;
					if (!Utils.isEmpty(response))
					{
						nVal = Integer.parseInt(response);
					}
					// Any positive value counts as success. The phone goes back as "loginName" to
					// whichever activity started this one for a result.
					if (nVal > 0)
					{
						Intent intent = new Intent();
						intent.putExtra("loginName", phone);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// Used for 0 and any code not listed below, for example -8.
						String msg = "其他错误";
						if (nVal == -1)
						{
							msg = "未知错误";
						} else 	if (nVal == -2)
						{
							msg = "手机号不能为空";
						} else 	if (nVal == -3)
						{
							msg = "密码不能为空";
						} else 	if (nVal == -4)
						{
							msg = "验证码不能为空";
						} else 	if (nVal == -5)
						{
							msg = "请先获取验证码";
						} else 	if (nVal == -6)
						{
							msg = "验证码已失效";
						} else 	if (nVal == -7)
						{
							msg = "该手机号已注册";
						}
						DialogUtils.alert(activity, "提示", "注册失败：" + msg);
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "错误", "注册失败：" + e.getMessage());
				}
			}
			
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				// Errors that Utils.isConnectError recognises are only logged; any other error
				// shows a dialog with the exception message.
				if (!Utils.isConnectError(ex))
				{
					DialogUtils.alert(activity, "服务端错误", "注册失败：" + ex.getMessage());
				}
			}
		});		
		

	}
	
	
	

}
