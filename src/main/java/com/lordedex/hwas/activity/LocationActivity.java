/*
 * Gets one device position and returns it to the caller with RESULT_OK as the double extras
 * latitude and longitude, then finishes. onCreate only asks for the fine and coarse location
 * permissions. The grant callback runs doLocate, which first tries the last known GPS and network
 * fixes; otherwise it requests a single update, and the listener passes the result to
 * returnLocation. tvStatus shows each step. onDestroy removes the listener, so an update still
 * pending when the screen closes is dropped.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;

/**
 * 定位：取设备的位置（GPS 或网络的最近位置，没有时请求一次更新），以 "latitude"、"longitude"
 * 返回 RESULT_OK 给调用者。
 */
public class LocationActivity extends BaseActivity {
    private static final String TAG = LocationActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private TextView tvStatus;

    /**
     * Set only by doLocate, so it stays null when permission is never granted; onDestroy checks
     * for that.
     */
    private LocationManager locationManager;

    // 单次更新的回调；收到位置即返回
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // returnLocation finishes the activity, so the first fix delivered ends the
                // screen.
                returnLocation(location);
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_location);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
                getSupportActionBar().setTitle("");
            }
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvStatus = (TextView) findViewById(R.id.tvStatus);
            tvActivityTitle.setText("定位");

            // 先申请定位权限，授权后在 onReqPermsResultSuccess 里定位
            setNeedPerms("定位", new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"});
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (locationManager != null) {
                // Cancels a single update still pending when the user leaves before a fix arrives.
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onReqPermsResultSuccess() {
        // The location calls in doLocate can throw, for example a SecurityException. The message
        // then goes both to the status line and to a dialog.
        try {
            doLocate();
        } catch (Exception e) {
            LogUtil.log(TAG, "定位失败：" + e.getMessage(), e);
            showStatus("定位失败");
            DialogUtils.alert(activity, "提示", "定位失败：" + e.getMessage());
        }
    }

    @Override
    public void onReqPermResultDenied(String perm, String deniedMsg) {
        // Denial and failure set the same status before the base class handles them, so the screen
        // says why no position came back.
        showStatus("没有定位权限，无法定位");
        super.onReqPermResultDenied(perm, deniedMsg);
    }

    @Override
    public void onReqPermResultFailure(String perm, String failureMsg) {
        showStatus("没有定位权限，无法定位");
        super.onReqPermResultFailure(perm, failureMsg);
    }

    /**
     * 先取 GPS、网络的最近位置（取较新的一个）；都没有时向可用的提供者请求一次更新。
     */
    private void doLocate() {
        // A null service leaves the screen open with only the status text.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            showStatus("设备不支持定位");
            return;
        }

        String[] providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        Location best = null;
        String enabledProvider = null;
        // Providers are tried in the fixed order GPS, then network. The first enabled one is
        // remembered for the single update, so GPS is used for it whenever both are on.
        for (String provider : providers) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            if (enabledProvider == null) {
                enabledProvider = provider;
            }
            Location loc = locationManager.getLastKnownLocation(provider);
            // The newer fix wins by its time. For example, a GPS fix stamped 1000 and a network
            // fix stamped 2000 give the network fix. No age limit applies, so an old fix is still
            // returned.
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }

        if (best != null) {
            returnLocation(best);
        } else if (enabledProvider != null) {
            showStatus("正在定位，请稍候…");
            // The update is delivered on the main looper, so returnLocation updates the views and
            // finishes from the UI thread.
            locationManager.requestSingleUpdate(enabledProvider, locationListener, Looper.getMainLooper());
        } else {
            // With neither provider enabled, nothing is requested; the user is only told to turn
            // on location in the system settings.
            showStatus("定位服务未开启");
            DialogUtils.alert(activity, "提示", "请先在系统设置中开启定位服务");
        }
    }

    private void returnLocation(Location location) {
        // A null location is ignored and the screen stays open.
        if (location == null) {
            return;
        }
        showStatus("定位完成");
        Intent intent = new Intent();
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showStatus(String text) {
        // tvStatus is null if onCreate failed before finding it, and the check keeps status calls
        // from throwing then.
        if (tvStatus != null) {
            tvStatus.setText(text);
        }
    }
}
