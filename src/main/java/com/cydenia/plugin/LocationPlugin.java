/*
 * Delivers device positions to callers. start registers the caller and, if idle, requests updates
 * from the chosen provider every 15 s or 100 m, then replies at once with the last known fix.
 * Retained callbacks get every fix from the active listener and also from a passive listener
 * registered in init. A 60-second timeout, re-armed by start and by get while locating, runs
 * stopUpdates. That sends a closing STATUS_OK to each retained callback, clears the list and
 * resets the locating flag.
 */
package com.cydenia.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.ErrorLogger;
import com.cydenia.util.CallbackUtils;

/**
 * 定位功能
 */
public final class LocationPlugin extends BasePlugin {

    private LocationManager locationManager;
    /**
     * Built with the plugin, so the timeout runs on the looper of the thread that creates it.
     */
    private Handler handler = new Handler();

    private boolean locating = false;// 是否正在定位
    /**
     * Holds callbacks kept open for repeated fixes; addCallback fills it and only stopUpdates
     * empties it.
     */
    private ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);
    private ConnectivityManager connectivityManager;

    @Override
    public final void init(Context context) {
        super.init(context);
        // The passive registration below stays active for the plugin's whole life, apart from
        // start and stop, and only destroy removes it.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 注册被动式location监听
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 15000, 100, passiveListener);
    }

    /**
     * 定位在主线程内执行
     */
    @Override
    public final boolean isExecuteInMainThread() {
        // Running execute on the main thread means requestLocationUpdates binds the listeners to
        // the main looper, the same thread the timeout uses.
        return true;
    }

    @Override
    public final void destroy() {
        locationManager.removeUpdates(passiveListener);
        stopUpdates();
        super.destroy();
    }

    private void stopUpdates() {
        // Cancelling the timeout first keeps a pending run from repeating this teardown.
        handler.removeCallbacks(timeoutTask);
        locationManager.removeUpdates(locationListener);
        for (CydeNiaCallbackContext cc : callbacks) {
            // Each retained callback gets a final STATUS_OK with no location data.
            cc.sendResult(STATUS_OK);
        }
        CallbackUtils.clear(callbacks);
        locating = false;
    }

    /**
     * 添加回调，防止重复
     */
    private void addCallback(CydeNiaCallbackContext callbackContext) {
        boolean contain = false;
        for (CydeNiaCallbackContext item : callbacks) {
            // Duplicates are judged by equals, so a caller that starts twice is kept once and gets
            // each fix once.
            if (item.equals(callbackContext)) {
                contain = true;
                break;
            }
        }
        if (!contain) {
            callbacks.add(callbackContext);
        }
    }

    /**
     * 最近一次已知位置
     */
    private JSONObject getLastLocationJson() {
        // Preference order is GPS, then network, then passive; the first non-null fix wins.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        return locationToJson(location);
    }

    private JSONObject locationToJson(Location location) {
        JSONObject json = new JSONObject();
        try {
            if (location != null) {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                if (location.hasAccuracy()) {
                    json.put("accuracy", location.getAccuracy());
                }
            } else {
                // With no fix at all, latitude and longitude are sent as the string "0", not as
                // numbers.
                json.put("latitude", "0");
                json.put("longitude", "0");
            }
        } catch (JSONException e) {
            ErrorLogger.log(this.getClass(), e);
        }
        return json;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final void execute(final String action, final String json,
                           final CydeNiaCallbackContext callbackContext) {
        try {
            if ("start".equals(action)) {// 启动定位，会多次返回
                JSONObject args = new JSONObject(json);
                // keepCallback defaults to true; when false the caller gets only the immediate
                // reply and is not added to the list.
                boolean reserve = args.optBoolean("keepCallback", true);
                if (reserve) {
                    addCallback(callbackContext);
                }
                // Only a start while idle registers the active listener; later starts just join
                // the list.
                if (!locating) {
                    locating = true;
                    locationManager.requestLocationUpdates(getProvider(), 15000, 100, locationListener);
                }
                // The immediate reply uses the cached last known fix, not a new one.
                callbackContext.sendResult(STATUS_OK, getLastLocationJson(), reserve);
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 60000);
            } else if ("stop".equals(action)) {// 停止定位
                // The stop caller gets its own OK after the retained callbacks have received
                // theirs.
                stopUpdates();
                callbackContext.sendResult(STATUS_OK);
            } else if ("get".equals(action)) {// 获取当前定位，启动定位之前也可以调用
                // get never starts updates; it only reads the cached fix.
                callbackContext.sendResult(STATUS_OK, getLastLocationJson());
                if (locating) {
                    // 延长超时
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, 60000);
                }
            } else {// not exist action
                callbackContext.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callbackContext.sendResult(STATUS_ERROR);
        }
    }

    /**
     * 主动式location监听器
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every retained callback receives every fix with the keep flag set, whichever
            // listener produced it.
            for (CydeNiaCallbackContext cc : callbacks) {
                cc.sendResult(STATUS_OK, locationToJson(location), true);// 保留回调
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

    /**
     * 被动监听(PASSIVE_PROVIDER)，
     * 交给主动式监听器进行更新
     */
    private LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes requested by others reach the same callbacks; with an empty list they are
            // dropped.
            locationListener.onLocationChanged(location);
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

    /**
     * 定时停止定位
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
        }
    };

    private String getProvider() {
        // GPS is the default; network is used only when its provider is enabled and the active
        // network reports available.
        String provider = LocationManager.GPS_PROVIDER;

        if (locationManager != null && connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && networkInfo != null && networkInfo.isAvailable()) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }

        return provider;
    }
}
