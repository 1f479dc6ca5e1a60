/*
 * Takes one gyroscope reading for any number of waiting callbacks; all state is static and so
 * shared by every plugin instance. start adds the caller, registers the listener at the fastest
 * rate if not yet registered, and arms a 60-second timeout. The first sensor event stores x, y and
 * z, unregisters and answers every waiting callback before clearing them. If no event arrives, the
 * timeout answers them with whatever values the shared object holds. stop tears down without
 * answering.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.CallbackUtils;

public final class SensorPlugin extends BasePlugin {
    private static SensorManager sensorManager;
    private static SensorEventListener listener;// 监听器
    private static JSONObject sensorValues = new JSONObject();// 传感器值，复用，避免频繁创建对象
    private static ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);
    private static Handler handler = new Handler();

    /**
     * True from a successful registration until the first event, timeout or stop; both answer
     * paths check it, so only one of them replies.
     */
    private static boolean registered = false;

    static {
        // 初始化监听器
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                try {
                    // Indexes 0 to 2 are the three rotation axes; a failed put is ignored and the
                    // earlier value stays.
                    sensorValues.put("x", sensorEvent.values[0]);
                    sensorValues.put("y", sensorEvent.values[1]);
                    sensorValues.put("z", sensorEvent.values[2]);
                } catch (JSONException e) {
                }
                if (registered) {// 避免触发多次而反注册多次
                    sensorManager.unregisterListener(listener);
                    for (CydeNiaCallbackContext cc : callbacks) {
                        cc.sendResult(STATUS_OK, sensorValues);
                    }
                    CallbackUtils.clear(callbacks);
                    registered = false;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * The context is used only when sensorManager is null: on first use or after stop.
     */
    public static void start(Context context, CydeNiaCallbackContext callbackContext) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE);
        }
        CydeNiaCallbackContext cc = callbackContext;
        boolean contains = false;
        for (CydeNiaCallbackContext item : callbacks) {
            if (item.equals(cc)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            callbacks.add(cc);
        }
        if (!registered) {// 已注册不再继续
            // If registration fails, for example when getDefaultSensor finds no gyroscope, each
            // waiting caller gets STATUS_ERROR and the list is emptied.
            if (!sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST)) {
                sensorManager.unregisterListener(listener);
                for (CydeNiaCallbackContext item : callbacks) {
                    item.sendResult(BasePlugin.STATUS_ERROR);
                }
                CallbackUtils.clear(callbacks);
            } else {
                registered = true;
            }
        }
        // 定时停止
        handler.removeCallbacks(timeoutTask);
        // The timeout is armed even after a failed registration, but registered is then false and
        // it does nothing.
        handler.postDelayed(timeoutTask, 60000);
    }

    @Override
    public final void execute(String action, String args, CydeNiaCallbackContext callbackContext) {
        if ("start".equals(action)) {
            start(mContext, callbackContext);
        } else {
            // Unknown actions are answered with sendStatus rather than sendResult.
            callbackContext.sendStatus(STATUS_INVALID_ACTION);
        }
    }

    @Override
    public final void destroy() {
        stop();
        super.destroy();
    }

    /**
     * 退出
     */
    public static void stop() {
        // Callbacks are dropped without a reply, and nulling sensorManager makes the next start
        // fetch it again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
            CallbackUtils.clear(callbacks);
            handler.removeCallbacks(timeoutTask);
            registered = false;
            sensorManager = null;
        }
    }

    private static Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (registered) {// 避免触发多次而反注册多次
                sensorManager.unregisterListener(listener);
                for (CydeNiaCallbackContext cc : callbacks) {
                    // With no event, callbacks get the shared object as it stands: empty on first
                    // use, or the values from an earlier reading.
                    cc.sendResult(STATUS_OK, sensorValues);
                }
                CallbackUtils.clear(callbacks);
                registered = false;
            }
        }
    };
}
