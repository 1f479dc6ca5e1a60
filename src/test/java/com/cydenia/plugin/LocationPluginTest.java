package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jallatix.stub.ScriptHost;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startKeepsTheCallUntilStopOrTimeout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ScriptHost host = ScriptHost.of("map");
        host.call("LocationPlugin", "get", "[]");
        lm.simulateLocation(at(1));

        String start = host.exec("LocationPlugin", "start", "{}");
        JSONArray first = host.awaitAnswer(start);
        assertEquals(1, first.getJSONObject(2).getDouble("latitude"), 0);
        // true at index 3 keeps the callback open for more answers.
        assertEquals(true, first.getBoolean(3));

        lm.simulateLocation(at(5));
        // Each new fix answers the same start call again.
        ScriptHost.await(() -> host.answers(start).size() == 2, 5000);
        assertEquals(5, host.answers(start).get(1).getJSONObject(2).getDouble("latitude"), 0);
        // get returns the latest fix, the same one start last gave.
        assertEquals(5, host.call("LocationPlugin", "get", "[]").getJSONObject(2).getDouble("latitude"), 0);

        assertEquals(BasePlugin.STATUS_OK, host.call("LocationPlugin", "stop", "[]").getInt(1));
        // Stop answers the held start call one last time with STATUS_OK.
        assertEquals(BasePlugin.STATUS_OK, host.answers(start).get(2).getInt(1));

        String again = host.exec("LocationPlugin", "start", "{}");
        host.awaitAnswer(again);
        // With no stop, the start call gets its last answer once the timeout passes, which is
        // within 61 simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, host.answers(again).size());
        assertEquals(BasePlugin.STATUS_OK, host.answers(again).get(1).getInt(1));
    }
}
