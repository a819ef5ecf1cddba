/*
 * Wraps a WebView with a loading spinner, an error panel with a retry button, file upload support
 * and a JavaScript bridge named Android. The constructor inflates the layout and creates both
 * clients, but settings, clients and the bridge are only attached when setActivity runs, so
 * setActivity must come before any load. loadUrl and loadData hand a one-shot WebViewListener to
 * the view client, which toggles the spinner, swaps in the error panel on failure and reports the
 * outcome once. File choosers opened by the page start an activity for result. The host must
 * forward onActivityResult here so the stored callback receives the chosen files.
 */
package com.lordedex.hwas.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.WebImageActivity;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;

public class WebViewEx extends FrameLayout {

    private static final String TAG = "WebViewEx";

    /**
     * Request codes for the two chooser paths; onActivityResult matches them to decide which
     * stored callback to answer.
     */
    private static final int REQUEST_SELECT_FILE = 10101;
    private static final int FILECHOOSER_RESULTCODE = 10102;

    private Activity activity;
    private WebView webView;
    private ProgressBar progBarWebLoading;
    private ViewGroup divWebLoadError;
    private TextView tvWebLoadTips;
    private Button btnWebLoad;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; it is null when no
     * request is waiting.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending callback from the openFileChooser overloads, which takes a single Uri.
     */
    private ValueCallback<Uri> mUploadMessage;

    private MyWebViewClient myWebViewClient;
    private MyWebChromeClient myWebChromeClient;
    private String webUrl;

    /**
     * Loaded into the view on error, so the failing page's content is replaced by a blank page
     * behind the error panel.
     */
    private final String errorHtml = "<html><body><h1></h1></body></html>";

    /**
     * Gates the registration of WebAppInterface in setupView, the only place it is read.
     */
    private boolean needJS = true;

    public WebViewEx(Context context) {
        this(context, null);
    }

    /**
     * Both clients are created before initView so they exist for setupView; webView and the panels
     * exist from here on, but nothing is wired up until setActivity.
     */
    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.myWebChromeClient = new MyWebChromeClient();
        this.myWebViewClient = new MyWebViewClient();
        initView();
    }

    /**
     * The activity is used to start the chooser and image activities and to show dialogs, which is
     * why setupView waits for it. Calling loadUrl before this leaves the clients unset, so the
     * listener is never called.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setupView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated without a parent and added as the only child of this frame.
        View view = inflater.inflate(R.layout.web_view_ex, null);
        this.webView = view.findViewById(R.id.webView);
        this.progBarWebLoading = view.findViewById(R.id.progBarWebLoading);
        this.divWebLoadError = view.findViewById(R.id.divWebLoadError);
        this.tvWebLoadTips = view.findViewById(R.id.tvWebLoadTips);
        this.btnWebLoad = view.findViewById(R.id.btnWebLoad);
        this.addView(view);
    }

    /**
     * Each stored callback is answered once and then cleared. On Lollipop and later, parseResult
     * turns the result into a Uri array, or null when the user cancels. Below Lollipop, the Uri is
     * passed only on RESULT_OK with data, and null is sent otherwise. On those older versions, any
     * other request code shows the upload-failed alert.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestCode == REQUEST_SELECT_FILE) {
                    if (uploadMessage == null)
                        return;
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                }
            } else {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == mUploadMessage)
                        return;
                    Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    DialogUtils.alert(activity, "提示", "上传文件失败");
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    private void setupView() {
        // Retry hides the error panel, shows the WebView again and reloads webUrl, the URL last
        // passed to loadUrl; loadData does not change it.
        btnWebLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    divWebLoadError.setVisibility(GONE);
                    webView.setVisibility(VISIBLE);
                    webView.loadUrl(webUrl);
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 加载JS和Cache相关（JS可以和Android交互并且允许存储）
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowContentAccess(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                settings.setAllowFileAccess(true);
                // File URLs may not read other file URLs or other origins, while general file and
                // content access stays on.
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                settings.setAppCacheEnabled(true);
            }
        }

        // Pages can then call the WebAppInterface methods as window.Android.
        if (needJS) {
            webView.addJavascriptInterface(new WebAppInterface(), "Android");
        }
        // Both clients are shared instances, so the listener that loadUrl or loadData sets on
        // myWebViewClient is the one these callbacks see.
        webView.setWebChromeClient(this.myWebChromeClient);
        webView.setWebViewClient(this.myWebViewClient);
    }

    public void clearCache() {
        webView.clearCache(true);
    }

    /**
     * Stores the URL for the retry button and replaces any listener still pending from an earlier
     * load.
     */
    public void loadUrl(final String webUrl, WebViewListener listener) {
        this.webUrl = webUrl;
        this.myWebViewClient.setListener(listener);
        webView.loadUrl(webUrl);
    }

    public void loadUrl(final String webUrl) {
        loadUrl(webUrl, null);
    }

    public void loadData(String data, WebViewListener listener) {
        this.myWebViewClient.setListener(listener);
        // Both the base URL and the history URL are null; webUrl is not updated, so retry still
        // targets the last loadUrl call.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    public void loadData(String data) {
        loadData(data, null);
    }

    class MyWebViewClient extends WebViewClient {

        /**
         * One-shot: cleared after the first onFinish or onError, so each load call reports at most
         * once.
         */
        private WebViewListener listener = null;

        public void setListener(WebViewListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                view.loadUrl(url);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                super.onPageStarted(view, url, favicon);
                progBarWebLoading.setVisibility(View.VISIBLE);
                LogUtil.log(TAG, "webView.onPageStarted.url=" + url);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                super.onPageFinished(view, url);
                progBarWebLoading.setVisibility(View.GONE);
                LogUtil.log(TAG, "webView.onPageFinished.url=" + url);
                if (listener != null) {
                    listener.onFinish(url);
                    listener = null;
                }
                // Once the page is done, on API 19 and later, calls the page's own
                // bindAndroidImageListener; the returned value is only logged.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript("javascript:bindAndroidImageListener();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.log(TAG, "evaluateJavascript.callback=" + s);
                        }
                    });
                }
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Blanks the page with errorHtml, makes the WebView invisible while keeping its space,
            // and shows the error panel. The listener gets onError and is then cleared, so no
            // onFinish follows from the error page.
            try {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadData(errorHtml, "text/html", "UTF-8");
                view.setVisibility(View.INVISIBLE);
                divWebLoadError.setVisibility(View.VISIBLE);
                tvWebLoadTips.setText("加载失败，设备网络未开启或网站无法访问");
                if (listener != null) {
                    listener.onError(description);
                    listener = null;
                }
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * Stores the single-Uri callback and opens a chooser for any image, which onActivityResult
         * answers under FILECHOOSER_RESULTCODE; acceptType is not read.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            try {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "浏览文件"), FILECHOOSER_RESULTCODE);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

        /**
         * A request still pending is answered with null before it is replaced, so the page is not
         * left waiting. The intent comes from the page's own chooser params. If no activity can
         * handle it, the callback is cleared, an alert shows and false tells the WebView that no
         * chooser opened.
         */
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            try {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                DialogUtils.alert(activity, "提示", "无法浏览文件");
                return false;
            }
            return true;
        }

        /**
         * Works like the two-argument form; neither acceptType nor capture is read.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            try {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "浏览文件"), FILECHOOSER_RESULTCODE);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

        /**
         * Works like the other overloads, with no accept type given.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            try {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "浏览文件"), FILECHOOSER_RESULTCODE);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

    }

    class WebAppInterface {
        @JavascriptInterface
        public void helloAndroid(String message) {
            try {
                LogUtil.log(TAG, message);
                DialogUtils.alert(activity, "提示", message);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }

        @JavascriptInterface
        public void showImage(String imgUrls, String imgUrl) {
            try {
                LogUtil.log(TAG, "imgUrls=" + imgUrls + ",imgUrl=" + imgUrl);
                Intent intent = new Intent(activity, WebImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", imgUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
        }
    }

}
