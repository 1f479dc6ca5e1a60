package com.jallefen.sdk.dlplugin.util.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logsAtTheirLevels() {
        Logger.logByClass(new StringBuilder(), "m");
        Logger.debug("T", "d");
        Logger.error("T", "e");
        Logger.verbose("T", "v");
        // logByClass tags with the simple class name of the object and logs at INFO.
        LogItem info = ShadowLog.getLogsForTag("StringBuilder").get(0);
        assertEquals(Log.INFO, info.type);
        assertEquals("m", info.msg);
        // One shared tag keeps the three calls in the order they were made.
        List<LogItem> items = ShadowLog.getLogsForTag("T");
        assertEquals(Log.DEBUG, items.get(0).type);
        assertEquals(Log.ERROR, items.get(1).type);
        assertEquals(Log.VERBOSE, items.get(2).type);
        assertEquals("v", items.get(2).msg);
    }
}
