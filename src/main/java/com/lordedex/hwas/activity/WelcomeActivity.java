/*
 * Holds a splash screen for a few seconds, then opens MainActivity. onCreate posts one delayed
 * tick. Each tick handled by the Handler increments welcomeTimeCnt, and then either schedules the
 * next tick a second later or, once the count exceeds welcomeTimeMax, starts MainActivity and
 * finishes. onDestroy removes pending ticks so none fires after the screen is gone.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Message code that marks a splash tick; the handler ignores any other code.
     */
    private static final int WELCOME_TIME_TICKS = 0x2a95;//事件

    private int mColor = 0xffffff; //默认状态栏颜色
    private int mAlpha = 0; //透明度

    private int welcomeTimeCnt = 0; //启动页停顿时间
    /**
     * With a limit of 3, the tick at 1 s makes the count 1, the ticks at 2 s and 3 s make it 2 and
     * 3, and the tick at 4 s makes it 4, which is above 3, so MainActivity opens about four
     * seconds after onCreate.
     */
    private int welcomeTimeMax = 3; //启动页停顿时间

    /**
     * Created while the activity is being built, so it is bound to that thread's looper and ticks
     * run on the same thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == WELCOME_TIME_TICKS) { //启动页停顿时间
                    welcomeTimeTicks();
                }
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
            }
            super.handleMessage(msg);
        }
    };

    private void sendMessageDelayed(int what, int delayMillis) {
        Message message = Message.obtain();
        message.what = what;
        // A delay of 0 or less sends the message at once instead of scheduling it.
        if (delayMillis > 0) {
            handler.sendMessageDelayed(message, delayMillis);
        } else {
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_welcome);

            sendMessageDelayed(WELCOME_TIME_TICKS, 1000);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks keeps a late tick from starting MainActivity after this screen is
        // destroyed, for example when the user backs out during the wait.
        handler.removeMessages(WELCOME_TIME_TICKS);
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    //显示启动页
    private void welcomeTimeTicks() {
        try {
            welcomeTimeCnt = welcomeTimeCnt + 1;
            if (welcomeTimeCnt > welcomeTimeMax) {
                showMainActivity();
            } else {
                sendMessageDelayed(WELCOME_TIME_TICKS, 1000);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }
}
