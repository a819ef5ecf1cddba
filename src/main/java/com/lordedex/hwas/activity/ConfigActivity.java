/*
 * Settings screen that shows and edits the crop-after-capture flag, shows and clears the cache
 * size, and opens feedback and about screens. onCreate binds the views, loads the default
 * SharedPreferences into pref and reads userId from the launching intent. Row clicks route through
 * onClick to one private handler per view id. Each handler catches its own failures and reports
 * them in a dialog. The crop switch writes the same flag both to preferences and to the static
 * Const.PICTURE_CAN_CROP.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import org.apache.commons.io.FileUtils;

public class ConfigActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ConfigActivity";
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Switch switchCanCaptureCrop;
    private ViewGroup divCacheSize;
    private TextView tvCacheSize;
    private ViewGroup divFeedback;
    private ViewGroup divAboutApp;

    /**
     * Status bar colour and alpha, used only in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    /**
     * Taken from the launching intent and forwarded unchanged to the feedback and about screens.
     */
    private int userId = 0;
    private SharedPreferences pref;
    /**
     * Set on each toggle of the crop switch; only setPictureCanCrop uses it.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_config);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            switchCanCaptureCrop = (Switch) findViewById(R.id.switchCanCaptureCrop);
            divCacheSize = (ViewGroup) findViewById(R.id.divCacheSize);
            tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
            divFeedback = (ViewGroup) findViewById(R.id.divFeedback);
            divAboutApp = (ViewGroup) findViewById(R.id.divAboutApp);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The switch starts from the in-memory static flag, not from a preference read.
            switchCanCaptureCrop.setChecked(Const.PICTURE_CAN_CROP);

            Bundle bundle = getIntent().getExtras();
            // If the intent has no extras, bundle is null and this throws; the catch below logs
            // it, and the listeners are never attached.
            userId = bundle.getInt("userId", 0);
            // With no positive user id the screen stays inert: no click listeners are set and the
            // cache size label is never filled.
            if (userId <= 0) {
                return;
            }

            divCacheSize.setOnClickListener(this);
            divFeedback.setOnClickListener(this);
            divAboutApp.setOnClickListener(this);
            switchCanCaptureCrop.setOnClickListener(this);
            // Filled last, after pref is assigned, because the size calculation reads pref.
            showCacheSize();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.switchCanCaptureCrop:
                    setPictureCanCrop();
                    break;
                case R.id.divCacheSize:
                    reqClearCaches();
                    break;
                case R.id.divFeedback:
                    showFeedbackActivity();
                    break;
                case R.id.divAboutApp:
                    showAboutActivity();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The message includes the raw view id so the log shows which control failed.
            String msgs = "操作失败[" + v.getId() + "]：" + e.getMessage();
            LogUtil.log(TAG, msgs, e);
            DialogUtils.alert(activity, "提醒", msgs);
        }
    }

    private void showCacheSize() {
        // byteCountToDisplaySize truncates to whole units: 1536 gives "1 KB". Sizes under 1024
        // come back as, for example, "500 bytes", so the replace below only changes small sizes.
        long cacheSize = Utils.cacheSize(this, pref).longValue();
        String sizeShow = FileUtils.byteCountToDisplaySize(cacheSize).replace("bytes", "字节");
        tvCacheSize.setText(sizeShow);
    }

    private void showAboutActivity() {
        try {
            Intent it = new Intent(activity, AboutActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            it.putExtras(bundle);
            startActivity(it);
        } catch (Exception e) {
            LogUtil.log(TAG, "打开关于窗口失败：" + e.getMessage(), e);
            DialogUtils.alert(activity, "提醒", "打开关于窗口失败：" + e.getMessage());
        }
    }

    private void showFeedbackActivity() {
        try {
            Intent it = new Intent(activity, UserFeedbackActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            it.putExtras(bundle);
            startActivity(it);
        } catch (Exception e) {
            LogUtil.log(TAG, "打开意见反馈窗口失败：" + e.getMessage(), e);
            DialogUtils.alert(activity, "提醒", "打开意见反馈窗口失败：" + e.getMessage());
        }
    }

    private void reqClearCaches() {
        try {
            String dlgTitle = "确认";
            String dlgMessage = "确定要清除缓存内容吗？";
            DialogInterface.OnClickListener dlgPositive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Utils.clearFiles(activity, pref);
                        // Re-reading the size after clearing keeps the label in step with what was
                        // actually deleted.
                        showCacheSize();
                        DialogUtils.alert(activity, "清除成功");
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, "清除失败");
                    }
                }
            };
            // Nothing is deleted until the user confirms; cancelling just closes the dialog.
            DialogUtils.confirmWithCancel(activity, dlgTitle, dlgMessage, dlgPositive);
        } catch (Exception e) {
            LogUtil.log(TAG, "请求清楚缓存失败：" + e.getMessage(), e);
            DialogUtils.alert(activity, "提醒", "请求清楚缓存失败：" + e.getMessage());
        }
    }

    private void setPictureCanCrop() {
        try {
            // On a click the switch has already toggled, so isChecked gives the new state.
            boolean checked = switchCanCaptureCrop.isChecked();
            editor = pref.edit();
            // Stored as an int, 1 for on and 0 for off, rather than as a boolean.
            editor.putInt(Const.KEY_PICTURE_CAN_CROP, checked ? 1 : 0);
            // commit writes synchronously, so the preference is saved before the in-memory flag
            // and the success dialog change.
            editor.commit();
            // Keeps the static flag that onCreate reads in step with the saved preference for the
            // rest of this process.
            Const.PICTURE_CAN_CROP = checked;
            DialogUtils.alert(activity, "提示", "设置拍照裁剪参数成功");
        } catch (Exception e) {
            LogUtil.log(TAG, "设置拍照裁剪参数失败：" + e.getMessage(), e);
            DialogUtils.alert(activity, "提醒", "设置拍照裁剪参数失败：" + e.getMessage());
        }
    }
}
