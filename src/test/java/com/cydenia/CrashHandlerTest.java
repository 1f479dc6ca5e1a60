package com.cydenia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydenia.util.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsWrittenAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            CrashHandler.reset();
            CoreInitializer.init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            File[] logs = new File(AppInfo.external + "Crash/").listFiles();
            // The log starts with the message, then CRLF.
            assertTrue(FileUtils.readFile(logs[0]).startsWith("boom\r\n"));
        } finally {
            // The earlier handler is put back so later tests see the JVM as it was.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
