package com.jallefen.sdk.dlplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallefen.sdk.dlplugin.util.file.FileType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static FileType type(String url) {
        return new DownloadTask(url, "/s").getFileType();
    }

    @Test
    public void taskTypeAndVisibility() {
        // The extension is matched without regard to case ("3Gp" gives GP3), and only the text
        // after the last dot of the path counts ("a.b/i.PNG" gives PNG).
        assertEquals(FileType.GP3, type("http://h/v.3Gp"));
        assertEquals(FileType.PNG, type("http://h/a.b/i.PNG"));
        assertEquals(FileType.UNKOWN, type("http://h/x.xyz"));
        // A dot in the host alone is not taken as an extension.
        assertEquals(FileType.UNKOWN, type("http://h.com/file"));
        DownloadTask task = new DownloadTask();
        // setConfig returns the task itself, and on the same task null or cut-off JSON brings
        // visibility back to 0 instead of keeping the earlier 2.
        assertEquals(2, task.setConfig("{\"visibility\":2}").getVisibility());
        assertEquals(0, task.setConfig(null).getVisibility());
        assertEquals(0, task.setConfig("{\"visibility\":").getVisibility());
    }

    @Test
    public void configFromJson() {
        DownloadConfig c = DownloadConfig.fromJson("{\"segment\":1,\"rootpath\":\"\",\"visibility\":3}");
        // Segment 1 comes back as 100 while 5 is kept, and an empty rootpath becomes null.
        assertEquals(100, c.segment);
        assertNull(c.rootPath);
        assertEquals(3, c.visibility);
        c = DownloadConfig.fromJson("{\"segment\":5,\"rootpath\":\"/r\"}");
        assertEquals(5, c.segment);
        assertEquals("/r", c.rootPath);
        // Both null and malformed JSON give null rather than throwing.
        assertNull(DownloadConfig.fromJson(null));
        assertNull(DownloadConfig.fromJson("{x"));
    }

    @Test
    public void sendReachesHooksOnHandlerThread() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final DownloadHandler handler = new DownloadHandler() {
            private void add(String s) {
                // Each entry ends with whether the hook ran on the handler's own looper.
                calls.add(s + (Looper.myLooper() == getLooper()));
            }
            public void onProgress(long id, String url, int progress) { add(id + url + progress); }
            public void onRetry(long id, String url, int count) { add(id + url + count); }
            public void onPause(long id, String path) { add(id + path); }
            public void onQueued(long id, String url) { add(id + url); }
            public void onResume(long id, String url) { add(id + url); }
            public void onStart(long id, String url) { add(id + url); }
            public void onFinish(long id, String url, Boolean byCheck) { add(id + url + byCheck); }
            public void onError(long id, String url) { add(id + url); }
        };
        // Sending from another thread checks that send calls are handed on as messages, not run in
        // place.
        Thread sender = new Thread(() -> {
            // Of the four numbers, only the last, 50, reaches onProgress.
            handler.sendProgress(1, "u", 10, 20, 5, 50);
            handler.sendRetry(2, "u", 3);
            handler.sendPause(3, "p");
            handler.sendQueued(4, "q");
            handler.sendResume(5, "r");
            handler.sendStart(6, "s");
            handler.sendFinish(7, "f", false);
            handler.sendError(8, "e");
        });
        sender.start();
        // Joining first means all eight messages are queued before the looper is idled.
        sender.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1u50true, 2u3true, 3ptrue, 4qtrue, 5rtrue, 6strue, 7ffalsetrue, 8etrue]", calls.toString());
    }
}
