package com.cydenia.plugin;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        try {
            System.out.println("URL=" + MediaStore.Images.Media.insertImage(app.getContentResolver(), b, null, null));
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
