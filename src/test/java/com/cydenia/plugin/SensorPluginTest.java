package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.jallatix.stub.ScriptHost;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class SensorPluginTest {

    @Test
    public void oneReadingAnswersEveryWaitingCallAndTimeoutAnswersTheLast() throws Exception {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        ScriptHost host = ScriptHost.of("gyro");
        String first = host.exec("SensorPlugin", "start", "[]");
        String second = host.exec("SensorPlugin", "start", "[]");
        // the plugin worker thread runs calls in order: this answer means both starts ran
        host.call("CryptoPlugin", "getHashCode", "[\"\"]");

        SensorEvent event = SensorEventBuilder.newBuilder(manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                new float[] { 1f, 2f, 3f }).build();
        // One event answers every start waiting at that moment.
        shadowOf(manager).sendSensorEventToListeners(event);
        for (String id : new String[] { first, second }) {
            JSONObject reading = host.awaitAnswer(id).getJSONObject(2);
            // The event's values are given as x, y and z: z is 3.
            assertEquals(3, reading.getDouble("z"), 0);
        }

        String late = host.exec("SensorPlugin", "start", "[]");
        host.call("CryptoPlugin", "getHashCode", "[\"\"]");
        // With no new event, the timeout answers the late start with the last reading, where y is
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, host.awaitAnswer(late).getJSONObject(2).getDouble("y"), 0);

        // stopped, as at destroy, while a reading is pending: it starts again later
        host.exec("SensorPlugin", "start", "[]");
        host.call("CryptoPlugin", "getHashCode", "[\"\"]");
        // Stopped while a start is still waiting for an answer.
        SensorPlugin.stop();
        String again = host.exec("SensorPlugin", "start", "[]");
        host.call("CryptoPlugin", "getHashCode", "[\"\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the restart the timeout again answers with the last reading, where x is 1.
        assertEquals(1, host.awaitAnswer(again).getJSONObject(2).getDouble("x"), 0);
    }
}
