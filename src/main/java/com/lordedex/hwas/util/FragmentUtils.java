/*
 * Replaces whatever occupies the given container in a BaseActivity with a fresh instance of
 * clsNewFragment, attaches the optional extras, and records the instance as the activity's current
 * fragment. The class needs an accessible no-argument constructor. Any exception, such as a class
 * that is not a Fragment, is logged and the switch does not happen.
 */
package com.lordedex.hwas.util;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lordedex.hwas.activity.BaseActivity;

/**
 * @summary 以replace方式切换Activity中显示的Fragment
 */
public class FragmentUtils {
    private static final String TAG = "FragmentUtils";

    public static void showFragment(BaseActivity activity, @IdRes int fragmentId, Class<?> clsNewFragment, Bundle extras) {
        try {
            Fragment fragment = (Fragment) clsNewFragment.newInstance();
            if(extras != null)
                fragment.setArguments(extras);
            FragmentManager mFragMgr = activity.getSupportFragmentManager();
            FragmentTransaction transaction = mFragMgr.beginTransaction();
            transaction.replace(fragmentId, fragment);
            transaction.commit();
            // commit only schedules the transaction, so the recorded fragment may not be attached
            // yet when this runs.
            activity.setCurrentFragment(fragment);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }
}
