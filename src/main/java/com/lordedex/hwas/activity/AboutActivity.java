package com.lordedex.hwas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ClientType;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AboutActivity.class.getSimpleName();
	
	/**
	 * Type codes passed to showInfo; only the about, version and manual codes select a page id
	 * there.
	 */
	private static final int HTML_TYPE_ABOUT    = 901;
	private static final int HTML_TYPE_SERVICE  = 902;
	private static final int HTML_TYPE_PRIVACY  = 903;
	private static final int HTML_TYPE_VERSION  = 904;
	private static final int HTML_TYPE_MANUAL   = 905;
	
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    
    private ImageView ivAppIcon;
    private TextView tvAppName;
    private TextView tvAppVersion;
    private ViewGroup divCheckVersion;
    private TextView tvVersionInfo;
    private ViewGroup divAboutInfo;
    private ViewGroup divVersionHistory;
    private ViewGroup divUserManual;
    private ViewGroup divDeviceInfo;
    private TextView tvServiceProtocol;
    private TextView tvPrivacyProtocol;
    private TextView tvCopyright;
    
    /**
     * Status-bar colour used with alpha 0 by setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;
    
    private int userId = 0;
    /**
     * Client record from the last successful checkVersion reply; it is null until then, and
     * showInfo and updateVersion do nothing while it is null.
     */
    private ClientType clientType = null;
    
    /**
     * Set by showVersion; the check-version row only starts a download when this is true.
     */
    private boolean needUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_about);
			
			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
			
			ivAppIcon = (ImageView)findViewById(R.id.ivAppIcon);
			tvAppName = (TextView)findViewById(R.id.tvAppName);
			tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
			divCheckVersion = (ViewGroup)findViewById(R.id.divCheckVersion);
			tvVersionInfo = (TextView)findViewById(R.id.tvVersionInfo);
			divAboutInfo = (ViewGroup)findViewById(R.id.divAboutInfo);
			divVersionHistory = (ViewGroup)findViewById(R.id.divVersionHistory);
			divUserManual = (ViewGroup)findViewById(R.id.divUserManual);
			divDeviceInfo = (ViewGroup)findViewById(R.id.divDeviceInfo);
			tvServiceProtocol = (TextView)findViewById(R.id.tvServiceProtocol);
			tvPrivacyProtocol = (TextView)findViewById(R.id.tvPrivacyProtocol);
			tvCopyright = (TextView)findViewById(R.id.tvCopyright);
			
			Bundle bundle = getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			
			// Without a positive userId the labels stay as laid out and no version check runs, so
			// no click listener is ever attached.
			if (userId > 0) {
				Date date = new Date();
				int y = date.getYear() + 1900;
				tvAppName.setText("书法E学宝");
				tvAppVersion.setText("V" + Const.VERSION + " - " + Const.VERSION_BUILD);
				tvCopyright.setText("示例公司 版权所有\nCopyright © " + y + " EXAMPLECO.\nAll Rights Reserved.");
				// Left blank until the server reply lets showVersion fill it.
				tvVersionInfo.setText("");
				
				// 检查版本
				checkVersion();
			}
			
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 配置状态栏样式
	 */
	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.divCheckVersion:
					// Tapping does nothing when the installed version is current.
					if (needUpdate) {
						updateVersion();
					}
					break;
				case R.id.divAboutInfo:
					showInfo(HTML_TYPE_ABOUT, "更多关于信息");
					break;
				case R.id.divVersionHistory:
					showInfo(HTML_TYPE_VERSION, "版本历史");
					break;
				case R.id.divUserManual:
					showInfo(HTML_TYPE_MANUAL, "帮助手册");
					break;
				case R.id.divDeviceInfo:
					showDeviceInfo();
					break;
				case R.id.tvServiceProtocol:
					Utils.showWebUrlActivity(activity, 1, "用户协议", "https://files.example/app/agreement_user.html");
					break;
				case R.id.tvPrivacyProtocol:
					Utils.showWebUrlActivity(activity, 1, "隐私政策", "https://files.example/app/agreement_privacy.html");
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * 更新：下载新版本
	 */
	private void updateVersion() {
		if (clientType != null) {
			String appUrl = clientType.getAppUrl();
			// An empty server URL falls back to the built-in package URL.
			if (Utils.isEmpty(appUrl)) {
				appUrl = Const.APK_URL;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri url = Uri.parse(appUrl);
			intent.setData(url);
			startActivity(intent);
		}
	}
	
	/**
	 * 显示版本
	 */
	private void showVersion() {
		// Reset first so a repeat call reflects only the latest record; an empty server version
		// leaves it false and shows the up-to-date text.
		needUpdate = false;
		String clientVersion = clientType.getVersion();
		if (!Utils.isEmpty(clientVersion)) {
			// Dot-separated numeric parts are compared as numbers, so "1.10" counts as newer than
			// "1.9".
			if (compareVersion(clientVersion, Const.VERSION) > 0) {
				needUpdate = true;
			}
		}
		if (needUpdate) {
			tvVersionInfo.setText("有新版本V" + clientVersion);
		} else {
			tvVersionInfo.setText("已是最新版");
		}
		// Listeners are attached here rather than in onCreate, so every row ignores taps until a
		// client record has been received.
		divCheckVersion.setOnClickListener(this);
		divAboutInfo.setOnClickListener(this);
		divVersionHistory.setOnClickListener(this);
		divUserManual.setOnClickListener(this);
		divDeviceInfo.setOnClickListener(this);
		tvServiceProtocol.setOnClickListener(this);
		tvPrivacyProtocol.setOnClickListener(this);
	}
	
	/**
	 * 比较版本号：各段为数字时按数值比较，否则按字符串比较
	 */
	private static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped; for example "2.1" splits into "2" and "1".
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing segment counts as "0", so "1.2" and "1.2.0" compare equal.
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			// BigInteger lets numeric segments of any length compare without overflow. If either
			// segment is not numeric, they are compared lexicographically, so "2b" against "10" is
			// positive because '2' sorts after '1'.
			if (sa.matches("\\d+") && sb.matches("\\d+")) {
				c = new BigInteger(sa).compareTo(new BigInteger(sb));
			} else {
				c = sa.compareTo(sb);
			}
			// The first differing segment decides the result, and its sign is returned.
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * 检查版本
	 */
	private void checkVersion() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Asks for the single client record identified by the app's fixed client type id.
		nvps.add(new BasicNameValuePair("id", Const.CLIENT_TYPE_ID));
		HttpUtil.doPost(activity, "获取APP信息", "/hw/auditService/getClientType.action", nvps, new HttpUtilListener() {
			@Override
			public void onFinish(String responseInfo) {
				try {
					// An empty reply leaves clientType as it was, which on the first check is null
					// and leads to the error alert.
					if (!Utils.isEmpty(responseInfo)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						// Dates in the JSON are parsed with the app's shared datetime format.
						clientType = gson.fromJson(responseInfo, new TypeToken<ClientType>(){}.getType());
					}
					if (clientType != null) {
						showVersion();
					} else {
						DialogUtils.alert(activity, "错误", "获取APP信息失败");
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
					DialogUtils.alert(activity, "错误", "获取APP信息失败：" + ex.getMessage());
				}
			}
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				// Connection failures are only logged; other server errors are also shown to the
				// user.
				if (!Utils.isConnectError(ex)) {
					DialogUtils.alert(activity, "服务端错误", "获取APP信息失败：" + ex.getMessage());
				}
			}
		});
	}
	
	/**
	 * 显示关于信息
	 * @param htmlType HTML类型
	 * @param title 标题
	 */
	private void showInfo(int htmlType, String title) {
		if (clientType == null) {
			return;
		}
		// Stays 0 for any other type code, which leads to the bundled page.
		int htmlId = 0;
		if (htmlType == HTML_TYPE_ABOUT) {
			htmlId = clientType.getAboutHtmlId();
		} else if (htmlType == HTML_TYPE_VERSION) {
			htmlId = clientType.getVersionHtmlId();
		} else if (htmlType == HTML_TYPE_MANUAL) {
			htmlId = clientType.getManualHtmlId();
		}
		// A positive id is formatted into the server page name, e.g. id 12 gives Content12.html.
		// Otherwise the bundled raw about page opens in PrivacyActivity under the given title.
		if (htmlId > 0) {
			String url = String.format("https://files.example/attach/HtmlFile/Content/Content%d.html", htmlId);
			Utils.showWebUrlActivity(activity, 1, title, url);
		} else {
			Intent intent = new Intent(activity, PrivacyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putInt("rawResId", R.raw.about);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * 显示设备信息
	 */
	private void showDeviceInfo() {
		// Entries are joined with <br> because the result is shown as web data; an empty result
		// opens nothing.
		String deviceInfo = Utils.getDeviceInfo("<br>");
		if (!Utils.isEmpty(deviceInfo)) {
			Utils.showWebDataActivity(activity, 1, "设备信息", deviceInfo);
		}
	}
}
