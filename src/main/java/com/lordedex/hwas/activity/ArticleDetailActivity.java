/*
 * Shows one article passed in the launching Intent: its title and description are rendered as HTML
 * in a WebView, and a preview image below them is chosen by the article's type id. onCreate stores
 * the article, file name, content key, URL and preferences in fields that onClick later reads.
 * Clicking the image opens a document in an external viewer, downloading it first when
 * Utils.hasModified reports a change, or starts the video or image screen. Each lifecycle and
 * click step runs inside a try block that logs and swallows exceptions, so a failure leaves the
 * screen partly set up instead of crashing.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;

public class ArticleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ArticleDetailActivity.class
			.getSimpleName();

	private Toolbar mToolbar;
	@SuppressWarnings("unused")
	private TextView tvActivityTitle;
	private WebView wvInfo;
	private ImageView ivIcon;

	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private SharedPreferences pref;
	/**
	 * Read from the default preferences; a value of 0 or less stops setup right after the views
	 * are bound.
	 */
	private int userId = 0;

	private Article article = null;
	private String contentKey;
	private String fileName;
	private String contentUrl;
	/**
	 * Created only when onCreate passes every early return, and the click listener is attached
	 * after it, so onClick can use it while onDestroy must check for null.
	 */
	private ImageLoader il;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_article_detail);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			wvInfo = (WebView) findViewById(R.id.wvInfo);
			ivIcon = (ImageView) this.findViewById(R.id.ivIcon);

			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			if (userId <= 0) {
				return;
			}

			Bundle extras = getIntent().getExtras();
			article = (Article) extras.getSerializable("article");
			if (article == null) {
				return;
			}

			String infoHtml = "<h2>" + article.getTitle() + "</h2>"
					+ "<h3>" + article.getDescription() + "</h3>";
			// With a base URL, a '#' or '%' in the markup is kept as text, not read as URL syntax.
			wvInfo.loadDataWithBaseURL(null, infoHtml, "text/html", "UTF-8", null);

			fileName = extras.getString("fileName");
			contentKey = extras.getString("contentKey");
			contentUrl = extras.getString("contentUrl");
			// Without both a local file name and a URL there is nothing to preview or open, so the
			// icon is hidden and no click listener is attached.
			if (Utils.isEmpty(fileName) || Utils.isEmpty(contentUrl)) {
				ivIcon.setVisibility(View.GONE);
				return;
			}

			int screenWidth = DisplayUtils.getScreenWidth(activity);
			int screenHeight = DisplayUtils.getScreenHeight(activity);
			final float screenDensity = DisplayUtils.getScreenDensity(activity);
			// icon takes half of the screen height left below the 81dp header
			final double h = screenHeight - screenDensity * Const.ACTIVITY_TOOLBAR_HEIGHT;
			// Density converts the dp constant to pixels before it is subtracted, and the halved
			// double is truncated, so h = 1677 gives an icon 838 px high.
			int iconHeight = (int) (h / 2.0);
			il = new ImageLoader(this, screenWidth, iconHeight, false);
			// Types 2 and 3 show a bundled placeholder named "doc" or "video"; any other type
			// loads the picture from contentUrl into the local file, passing lastModified along.
			// In every branch nothing loads when the article content is empty, yet the click
			// listener is still attached.
			if (article.getTypeId() == 2) {
				if (!Utils.isEmpty(article.getContent())) {
					il.loadRes(ivIcon, "doc");
				}
			} else if (article.getTypeId() == 3) {
				if (!Utils.isEmpty(article.getContent())) {
					il.loadRes(ivIcon, "video");
				}
			} else {
				if (!Utils.isEmpty(article.getContent())) {
					il.loadUrl(ivIcon, fileName, contentUrl,
							article.getLastModified());
				}
			}
			ivIcon.setOnClickListener(ArticleDetailActivity.this);
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(il!=null){
				il.clearEx();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}	

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(ArticleDetailActivity.this, mColor, mAlpha);
		StatusBarUtil.setLightMode(ArticleDetailActivity.this);
	}	

	@Override
	public void onClick(View v) {
		try {
			final int id = v.getId();
			// Type 0 ignores clicks, type 2 opens the document externally, type 3 starts the video
			// screen, and any other type starts the image screen only once the loader reports the
			// image shown.
			if (id == R.id.ivIcon) {
				if (article.getTypeId() == 0) {
					return;
				}
				if (article.getTypeId() == 2) {
					// When the stored entry for this file reports a change, the file is downloaded
					// again; otherwise the local copy is opened directly.
					if (Utils.hasModified(pref, fileName,
							article.getLastModified())) {
						HttpUtil.doDownload(ArticleDetailActivity.this, "下载中",
								contentUrl, fileName, new HttpUtilListener() {
									@Override
									public void onFinish(String response) {
										try {
											File file = new File(fileName);
											// The date is recorded only after the file exists on
											// disk, so a download that leaves no file does not
											// update the stored entry.
											if (file.exists()) {
												Utils.setModified(
														pref,
														fileName,
														article.getLastModified());
												startOther(fileName, contentUrl,
														article.getLastModified());
											}
										} catch (Exception ex) {
											LogUtil.log(TAG, ex.getMessage(), ex);
										}
									}

									@Override
									public void onError(Exception ex) {
										LogUtil.log(TAG, "服务端错误："
												+ ex.getMessage(), ex);
									}
								});
					} else {
						startOther(fileName, contentUrl,
								article.getLastModified());
					}
					return;
				}
				if (article.getTypeId() == 3) {
					startIntent(TrainVideoActivity.class, contentKey,
								article.getLastModified());
					return;
				}
				if(il.isLoaded(ivIcon)){
					startIntent(TrainImageActivity.class, contentKey,
							article.getLastModified());
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	private void startIntent(Class<?> cls, String contentKey,
			Date lastModified) {
		// URL and file name are rebuilt from contentKey by Utils instead of reusing this screen's
		// fields; lastModified is sent as epoch milliseconds and isCos is always false here.
		String contentUrl = Utils.toUrl(contentKey);
		String fileName = Utils.toFileName(contentKey);
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("contentKey", contentKey);
		bundle.putString("contentUrl", contentUrl);
		bundle.putLong("lastModified", lastModified.getTime());
		bundle.putBoolean("isCos", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Hands the local file to any app that handles the MIME type of its extension, or any type when
	 * the extension is unknown; lastModified is not used.
	 */
	private void startOther(String fileName, String contentUrl,
			Date lastModified) {
		Intent cosIntent = new Intent("android.intent.action.VIEW");
		cosIntent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK lets the external viewer run in its own task.
		cosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String type = Utils.mimeType(fileName);
		Uri uri = Uri.fromFile(new File(fileName));
		cosIntent.setDataAndType(uri, type);
		startActivity(cosIntent);
	}
}
