/*
 * Base activity that registers itself with ActivityCollector, gives the status bar its colour
 * after each setContentView(int), and closes on the toolbar home button. It offers three reusable
 * features for subclasses: a loading overlay, a countdown indicator, and a runtime-permission
 * flow. The countdown runs a background thread that posts a message once a second to a Handler;
 * the handler updates the tip text and calls timingOut when the count reaches zero. For
 * permissions, a subclass calls setNeedPerms and then checkPermissions. Results come back through
 * onRequestPermissionsResult to the onReqPerm* callbacks, which subclasses can override.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.AppNeedPermissions;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LoadingIndicator;
import com.lordedex.hwas.widget.TimingIndicator;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements LoadingIndicator, TimingIndicator {
    private final static String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set to this in onCreate so anonymous listeners and subclasses can pass the activity as a
     * context; it is null until onCreate runs.
     */
    protected BaseActivity activity = null;

    protected ViewGroup divLoading = null;
    protected TextView tvLoadingTips = null;

    protected ViewGroup divTimingCnt = null;
    protected TextView tvTimingTips = null;

    /**
     * needTiming records whether initTimingIndicator enabled the countdown; timing is true while
     * the countdown thread should keep looping.
     */
    private boolean needTiming = false;
    private boolean timing = false;
    /**
     * TIMING_CNT keeps the last accepted duration, so a hide can reset timingCnt to it.
     */
    private int TIMING_CNT = 60;//倒计时等待时间，默认60秒
    private int timingCnt = TIMING_CNT;//倒计时等待时间
    /**
     * Only handler messages with this what value lead to showTimingCnt.
     */
    private static final int SHOW_TIMING_CNT = 1000000001;
    private Handler timingHandler = null;
    private Runnable timingRunnable = null;
    /**
     * Identifies the one countdown thread allowed to run; a loop exits once it no longer matches.
     * Volatile so the looping thread sees onDestroy or a restart replace it.
     */
    private volatile Thread timingThread = null;

    private Fragment currentFragment = null;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Registration happens after super.onCreate, so a failure here is only logged and the
            // activity still starts.
            activity = this;
            ActivityCollector.addActivity(this);
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        try{
            ActivityCollector.removeActivity(this);
            // Clearing timing and timingThread ends the countdown loop after its current sleep;
            // removing queued messages stops showTimingCnt from running on a destroyed activity.
            timing = false;
            timingThread = null;
            if(timingHandler != null){
                timingHandler.removeCallbacksAndMessages(null);
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set through this overload gets the status bar applied, and subclasses
        // change the look by overriding setStatusBar.
        setStatusBar();
    }

    protected void setStatusBar(){
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initLoadingIndicator(){
        // Must be called after setContentView; in a layout without these ids the fields stay null
        // and show/hide do nothing.
        this.divLoading = (ViewGroup) findViewById(R.id.divLoading);
        this.tvLoadingTips = (TextView) findViewById(R.id.tvLoadingTips);
    }

    public void showLoadingIndicator(String tips){
        try{
            if(this.divLoading != null && this.divLoading.getVisibility() != View.VISIBLE){
                this.divLoading.setVisibility(View.VISIBLE);
            }
            if(tvLoadingTips != null){
                // An empty tip hides the text line but the overlay itself is still shown.
                if(!Utils.isEmpty(tips)){
                    if(tvLoadingTips.getVisibility() != View.VISIBLE){
                        tvLoadingTips.setVisibility(View.VISIBLE);
                    }
                    tvLoadingTips.setText(tips);
                }
                else{
                    tvLoadingTips.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    public void hideLoadingIndicator(){
        try{
            if(this.divLoading != null){
                this.divLoading.setVisibility(View.GONE);
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    private void sendTimingMsg(){
        if(timingHandler != null){
            // The message is sent from the countdown thread so that view updates run on the
            // handler's own thread.
            Message msg = Message.obtain();
            msg.what = SHOW_TIMING_CNT;
            timingHandler.sendMessage(msg);
        }
    }

    private void showTimingCnt(){
        // Trace for a count of 10: messages show 10, 9 … 1; after the tenth decrement the loop
        // sends one more message with 0, which lands here in the else branch.
        if(timingCnt > 0){
            // 等待倒计时
            String tips = "";
            if(timing){
                tips = ""+this.timingCnt;
            }
            if(this.tvTimingTips != null){
                this.tvTimingTips.setText(tips);
            }
        }
        else{
            //停止计时线程，防止重复多次调用timingOut
            timing = false;
            timingOut();
        }
    }

    @Override
    public void initTimingIndicator(boolean isNeed){
        this.needTiming = isNeed;
        // Must run after setContentView and before showTimingIndicator; with isNeed false, handler
        // and runnable stay null and the show/hide timing calls never start or stop a thread.
        if(isNeed){
            this.divTimingCnt = (ViewGroup) findViewById(R.id.divTimingCnt);
            this.tvTimingTips = (TextView) findViewById(R.id.tvTimingTips);

            // The Handler binds to the looper of the thread calling initTimingIndicator, which is
            // where showTimingCnt and timingOut will run.
            timingHandler = new Handler(){
                public void handleMessage(Message msg){
                    try{
                        if(msg.what == SHOW_TIMING_CNT) {
                            showTimingCnt();
                        }
                    }
                    catch(Exception ex){
                        LogUtil.log(TAG,ex.getMessage(),ex);
                    }
                    super.handleMessage(msg);
                }
            };
            timingRunnable = new Runnable(){
                public void run(){
                    while (timing && Thread.currentThread() == timingThread) {
                        try{
                            sendTimingMsg();
                            Thread.sleep(1000);
                            // Checked again after sleeping so a thread replaced during its sleep
                            // does not decrement the newer countdown.
                            if(Thread.currentThread() == timingThread){
                                timingCnt--;
                            }
                        }
                        catch(Exception ex){
                            LogUtil.log(TAG,ex.getMessage(),ex);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void showTimingIndicator(int cnt){
        if(needTiming && timingHandler != null && timingRunnable != null) {
            //倒计时
            if(cnt >= 5 && cnt <= 60*20){
                TIMING_CNT = cnt;
            } else{
                TIMING_CNT = 10;
            }
            timingCnt = TIMING_CNT;
            // If a countdown is already running only the count is reset; if hide then show happen
            // within one sleep, the new thread replaces the old one, which then exits on the
            // identity check.
            if(!timing){
                timing = true;
                timingThread = new Thread(timingRunnable);
                timingThread.start();
            }
            if(this.divTimingCnt != null){
                this.divTimingCnt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideTimingIndicator(){
        if(this.divTimingCnt != null){
            this.divTimingCnt.setVisibility(View.GONE);
        }
        if(needTiming && timingHandler != null && timingRunnable != null) {
            if(timing){
                // Clearing timing ends the thread's loop on its next check; the count goes back to
                // the last accepted duration.
                timing = false;
                timingCnt = TIMING_CNT;
                if(this.tvTimingTips != null){
                    this.tvTimingTips.setText("");
                }
            }
        }
    }

    @Override
    public void timingOut() {

    }

    protected String[] needPermKeys = null;
    protected String needPermRationale = "";
    /**
     * Caches a successful check so later checkPermissions calls go straight to
     * onReqPermsResultSuccess.
     */
    protected boolean checkPermissionsOk = false;
    /**
     * Request code matched in onRequestPermissionsResult to tell this flow's results from other
     * requests.
     */
    private final static int HW_REQ_PERM_CODE = 99999999;

    protected void setNeedPerms(String rationale,String[] permKeys){
        // Resets the cache so the new permission set is checked in full on the next
        // checkPermissions; must be called before checkPermissions.
        checkPermissionsOk = false;
        needPermRationale = rationale;
        needPermKeys = permKeys;
    }

    protected void checkPermissions(){
        if(checkPermissionsOk){
            onReqPermsResultSuccess();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23){
            List<String> permissionList = new ArrayList<>();
            StringBuilder permNeedTips = new StringBuilder();
            // needPermKeys must already be set through setNeedPerms.
            for(String perm : needPermKeys){
                if (checkSelfPermission(perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(perm);
                    // The explanation for each permission is shown only once: the flag is cleared
                    // on first use, so the dialog's callback that re-enters this method goes
                    // straight to the system request.
                    boolean reqTip = AppNeedPermissions.ShouldShowReqPermTips.get(perm);
                    if(reqTip){
                        AppNeedPermissions.ShouldShowReqPermTips.put(perm,false);
                        String cnName = AppNeedPermissions.NeedPermNames.get(perm);
                        if(permNeedTips.length() > 0){
                            permNeedTips.append("、");
                        }
                        permNeedTips.append(cnName);
                    }
                    shouldShowRequestPermissionRationale(perm);
                }
            }
            if(permissionList.size()>0){
                checkPermissionsOk = false;
                if(permNeedTips.length() > 0){
                    String title = "提醒";
                    // With two denied permissions whose prompts are still pending, their names are
                    // joined with 、 into one message ending in needPermRationale.
                    String content = "应用需要"+permNeedTips.toString()+"权限，以进行" + needPermRationale;
                    DialogUtils.confirm(activity, title, content, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissions();
                        }
                    });
                }
                else{
                    String[] permissions = new String[permissionList.size()];
                    for(int i=0;i<permissionList.size();i++){
                        permissions[i] = permissionList.get(i);
                    }
                    // The system answer arrives later in onRequestPermissionsResult, not in this
                    // method.
                    activity.requestPermissions(permissions, HW_REQ_PERM_CODE);
                }
            }
            else{
                checkPermissionsOk = true;
            }
        }
        else{
            // Below API 23 permissions are granted at install, so the check passes outright.
            checkPermissionsOk = true;
        }
        if(checkPermissionsOk){
            onReqPermsResultSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        // The loop stops at the first permission not granted and reports only that one; success is
        // reported only when every entry was granted.
        if(requestCode == HW_REQ_PERM_CODE){
            //获取系统权限
            try{
                for(int i=0; i<permissions.length;i++){
                    int result = grantResults[i];
                    String perm = permissions[i];
                    if(result != PackageManager.PERMISSION_GRANTED){
                        String cnName = AppNeedPermissions.NeedPermNames.get(perm);
                        if(result == PackageManager.PERMISSION_DENIED){
                            onReqPermResultDenied(perm,"应用需要"+cnName+"权限，以进行"+ needPermRationale + "，请不要拒绝");
                        }
                        else{
                            onReqPermResultFailure(perm,"应用需要"+cnName+"权限，以进行"+ needPermRationale + "，请授权");
                        }
                        checkPermissionsOk = false;
                        return;
                    }
                }

                checkPermissionsOk = true;
                onReqPermsResultSuccess();
            }
            catch (Exception ex){
                LogUtil.log(TAG,ex.getMessage(),ex);
                onReqPermResultError("获取"+ needPermRationale+"需要的相关权限时出错："+ex.getMessage());
            }
        }
    }

    /**
     * Default callbacks only show an alert; subclasses override them to act on the outcome.
     */
    public void onReqPermsResultSuccess() {
        DialogUtils.alert(activity,"提示","获取权限成功");
    }

    public void onReqPermResultDenied(String perm, String deniedMsg) {
        DialogUtils.alert(activity,"提示",deniedMsg);
    }
    public void onReqPermResultFailure(String perm,String failureMsg){
        DialogUtils.alert(activity,"提示",failureMsg);
    }
    public void onReqPermResultError(String errorMsg){
        DialogUtils.alert(activity,"提醒",errorMsg);
    }
}
