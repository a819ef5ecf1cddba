/*
 * Applies stored settings to static state: the server host, the file folder, the storage settings
 * and the crop flag. It then shows the agreement dialog on first run, or goes straight to start.
 * start sends a user without a positive userId to the login screen; otherwise it checks the first
 * tab, and onCheckedChanged shows that tab's fragment in divFragment.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedex.hwas.R;
import com.lordedex.hwas.frag.FragmentHome;
import com.lordedex.hwas.frag.FragmentMe;
import com.lordedex.hwas.frag.FragmentNews;
import com.lordedex.hwas.frag.FragmentShop;
import com.lordedex.hwas.frag.FragmentTrain;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.FragmentUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.QCosUtil;
import com.lordedex.hwas.util.Utils;

/**
 * The home of the app: a bottom bar of five tabs, each showing its fragment. On create it points
 * HttpUtil at the stored server, sets the file folder, loads the storage and crop settings and
 * asks once for consent to the agreements; with no logged-in user it opens the login screen.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Must match TAB_FRAGMENTS in length and order, since index i of one pairs with index i of the
     * other.
     */
    private static final int[] TAB_IDS = {R.id.rbTabHome, R.id.rbTabNews, R.id.rbTabShop, R.id.rbTabTrain, R.id.rbTabMe};
    /** The fragment of each tab, in the order of TAB_IDS. */
    private static final Class<?>[] TAB_FRAGMENTS = {FragmentHome.class, FragmentNews.class, FragmentShop.class,
            FragmentTrain.class, FragmentMe.class};

    private SharedPreferences pref;
    private RadioGroup rgTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Falls back to Const.SERVER_HOST_SERVER when no host was saved. This runs before
            // start, so every request from this screen on uses it.
            HttpUtil.SERVER_HOST = pref.getString(Const.KEY_SERVER_HOST, Const.SERVER_HOST_SERVER);
            Utils.setFileDir(activity, pref);
            QCosUtil.loadQCosInfo(activity);
            // Crop is on only when the stored value is exactly 1; any other number turns it off.
            Const.PICTURE_CAN_CROP = pref.getInt(Const.KEY_PICTURE_CAN_CROP, Const.CAN_CROP_DEFAULT) == 1;

            rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
            rgTabs.setOnCheckedChangeListener(this);

            // Only the agree button writes KEY_APP_HAS_RUN, so the dialog returns on every launch
            // until the user agrees.
            if (pref.getInt(Const.KEY_APP_HAS_RUN, 0) > 0) {
                start();
            } else {
                askConsent();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void askConsent() {
        // String.format inserts the two agreement HTML snippets into the consent text, and
        // Html.fromHtml renders it with its links.
        String tips = String.format(Const.TIPS_AGREEMENT_CONSENT, Const.HTML_AGREEMENT_USER, Const.HTML_AGREEMENT_PRIVACY);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage(Html.fromHtml(tips))
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the consent flag at once, before start runs.
                        pref.edit().putInt(Const.KEY_APP_HAS_RUN, 1).commit();
                        start();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining explains the requirement and finishes this screen. Nothing is
                        // saved, so consent is asked again on the next launch.
                        Toast.makeText(activity, Const.TIPS_AGREEMENT_REQUIRE, Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void start() {
        // A userId of 0 or less means no one is logged in; login opens with no tips.
        if (pref.getInt(Const.KEY_USER_ID, 0) <= 0) {
            Utils.login(activity, "");
        } else {
            // Checking the tab fires onCheckedChanged, which shows the home fragment. Until then
            // no fragment is shown.
            rgTabs.check(TAB_IDS[0]);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the index of the checked id; an id not in TAB_IDS shows nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                FragmentUtils.showFragment(activity, R.id.divFragment, TAB_FRAGMENTS[i], null);
            }
        }
    }

    /**
     * Logs the user out and leaves the app logged out, at the login screen.
     */
    public void logoutApp() {
        // Clears the session first, then opens the login screen with no tips.
        Utils.logout(activity);
        Utils.login(activity, "");
    }
}
