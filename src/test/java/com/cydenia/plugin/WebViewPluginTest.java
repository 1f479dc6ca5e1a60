package com.cydenia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydenia.AppInfo;
import com.cydenia.CameraActivity;
import com.cydenia.ViewRegistry;
import com.cydenia.WebViewManager;
import com.cydenia.util.NoticeCenter;
import com.jallatix.android.JallaTixActivity;
import com.jallatix.stub.ScriptHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    private Application app;
    private ScriptHost host;
    private Activity activity;
    // a web view id bound to the activity
    private String id;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInfo.packageName = app.getPackageName();
        // A fresh id per test keeps web views and hosts from earlier tests apart.
        id = "w" + System.nanoTime();
        host = ScriptHost.of(id + "-caller");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewManager.bindSlot(activity, id);
    }

    /** JSON text written with single quotes. */
    private static String j(String text) {
        // There is no escaping, so the text can hold no real single quote.
        return text.replace('\'', '"');
    }

    private int status(String action, String args) {
        return host.call("WebViewPlugin", action, j(args)).optInt(1);
    }

    private Object ok(String action, String args) {
        JSONArray answer = host.call("WebViewPlugin", action, j(args));
        assertEquals(BasePlugin.STATUS_OK, answer.optInt(1));
        return answer.opt(2);
    }

    private void grant(String... permissions) {
        // Replaces the app's requested permissions rather than adding to them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = permissions;
    }

    /**
     * The first Button beside the web view in its parent; null when there is none.
     */
    private Button closeButton() {
        ViewGroup container = (ViewGroup) WebViewManager.getWebView(id).getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Button) {
                return (Button) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void webViewsAreCreatedShownClosedAndRemoved() throws Exception {
        String w = "{'webViewId':'" + id + "'";
        // mode 1 creates the web view hidden; the frame values are top, left, width and height.
        ok("createWebView", w + ",'mode':1,'frame':{'top':5,'left':6,'width':70,'height':80},"
                + "'closeBtn':{'top':0,'left':0,'width':30,'height':30},'showProgress':true,'toolBar':['back','close']}");
        // A second create with the same id answers STATUS_INSTANTIATION_ERROR.
        assertEquals(BasePlugin.STATUS_INSTANTIATION_ERROR, status("createWebView", w + ",'mode':1}"));
        assertEquals(false, ok("isWebViewVisible", "['" + id + "']"));
        ok("openWebView", w + "}");
        ok("setWebViewStyle", w + ",'frame':{'top':10,'left':20,'width':100,'height':50},'background':[0,0,0,0.5]}");
        assertEquals(true, ok("isWebViewVisible", "['" + id + "']"));
        // under Robolectric a WebView is never laid out (its provider sets no frame): the frame is in its layout
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) WebViewManager.getWebView(id).getLayoutParams();
        // top 10, left 20 become the top and left margins: the string reads left, top, width,
        // height.
        assertEquals("20,10,100,50", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
        assertTrue(((JSONObject) ok("getWebViewFrame", "['" + id + "']")).has("width"));

        // the close button closes the web view, or runs the close function when there is one
        closeButton().performClick();
        assertEquals(false, ok("isWebViewVisible", "['" + id + "']"));
        ok("setCloseFunction", "['" + id + "','onClose()']");
        ok("openWebView", w + "}");
        closeButton().performClick();
        assertTrue(ScriptHost.of(id).urls().contains("javascript:onClose()"));
        // With a close function set, the click runs it instead of closing, so the web view stays
        // visible.
        assertEquals(true, ok("isWebViewVisible", "['" + id + "']"));

        ok("closeWebView", "['" + id + "']");
        assertEquals(false, ok("isWebViewVisible", "['" + id + "']"));
        // Closing hides the web view but keeps it; only remove ends it.
        assertEquals(true, ok("existWebView", "['" + id + "']"));
        ok("removeWebView", "['" + id + "']");
        assertEquals(false, ok("existWebView", "['" + id + "']"));
        // After remove, asking for its frame answers STATUS_FAIL.
        assertEquals(BasePlugin.STATUS_FAIL, status("getWebViewFrame", "['" + id + "']"));

        // mode 0 shows it at once
        WebViewManager.bindSlot(activity, id + "b");
        ok("createWebView", "{'webViewId':'" + id + "b','mode':0}");
        assertEquals(true, ok("isWebViewVisible", "['" + id + "b']"));
    }

    @Test
    public void webViewsLoadPagesAndPassNotices() throws Exception {
        ok("createWebView", "{'webViewId':'" + id + "','mode':1}");
        String callbackId = host.exec("WebViewPlugin", "loadWebView",
                j("{'webViewId':'" + id + "','url':'http://page/','loadedCallback':true}"));
        // loadedCallback true gives two answers: a first with status 1 held open, then STATUS_OK.
        ScriptHost.await(() -> host.answers(callbackId).size() == 2, 10000);
        assertEquals("[1,true]", new JSONArray().put(host.answers(callbackId).get(0).get(1))
                .put(host.answers(callbackId).get(0).get(3)).toString());
        assertEquals(BasePlugin.STATUS_OK, host.answers(callbackId).get(1).getInt(1));
        assertTrue(ScriptHost.of(id).urls().contains("http://page/"));
        // An unknown web view id answers STATUS_FAIL.
        assertEquals(BasePlugin.STATUS_FAIL, status("loadWebView", "{'webViewId':'none','url':'http://page/'}"));

        ok("notice", "{'webViewId':'" + id + "','message':'hello(1)'}");
        // The message runs as script in the target web view.
        assertTrue(ScriptHost.of(id).urls().contains("javascript:hello(1)"));

        final Object[] seen = new Object[1];
        NoticeCenter.getInstance().addObserver(id, (name, data) -> seen[0] = data);
        ok("sendNotice", "['" + id + "',{'a':1}]");
        // sendNotice hands the object to observers registered under the web view id.
        assertEquals("{\"a\":1}", String.valueOf(seen[0]));
    }

    @Test
    public void intentsAreStarted() throws Exception {
        // The id ends in x, so it is bound to no slot; these intents start from the app.
        String w = "'webViewId':'" + id + "x'";
        ok("openMail", "{" + w + ",'receivers':['a@b.c'],'cc':[],'bcc':[],'subject':'s','content':'c'}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] { "a@b.c" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ok("openSMS", "{" + w + ",'receivers':['1','2'],'content':'hi'}");
        // Receivers join with ";"; none gives "smsto:".
        assertEquals("smsto:1;2", shadowOf(app).getNextStartedActivity().getDataString());
        ok("openSMS", "{" + w + ",'receivers':[],'content':'hi'}");
        assertEquals("smsto:", shadowOf(app).getNextStartedActivity().getDataString());

        ok("call", "{" + w + ",'telNumber':'123'}");
        // Without CALL_PHONE only the dialer opens; with it the number is called.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        grant(Manifest.permission.CALL_PHONE);
        ok("call", "{" + w + ",'telNumber':'123'}");
        // peek first, since get takes the intent off the list.
        assertEquals("tel:123", shadowOf(app).peekNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // The anonymous subclass adds the launcher category to the filter.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(launcher.getAction()) {
            {
                addCategory(Intent.CATEGORY_LAUNCHER);
            }
        });
        ok("openApp", "['com.other.app','" + id + "x']");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // without the built-in browser the page goes to any browser
        ComponentName browser = new ComponentName("org.some.browser", "org.some.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
        // An intent that resolves to no activity now fails, so the browser above must be found.
        shadowOf(app).checkActivities(true);
        ok("openInBrowser", "['example.com/a','" + id + "x']");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.com/a", intent.getDataString());
        // No component is set, so any browser may take the page.
        assertNull(intent.getComponent());
    }

    @Test
    public void deviceGivesFeedbackAndScreenCaptures() throws Exception {
        // The duration is given in seconds: 0.5 gives 500 ms.
        ok("deviceVibration", "[0.5]");
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds());
        // Robolectric's media player needs media info for a source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://s/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ok("playSound", "['http://s/a.mp3']");

        ok("showMsg", "['log',1,'" + id + "']");
        ok("showMsg", "['dialog',2,'" + id + "']");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ok("showMsg", "['toast',3,'" + id + "']");
        assertEquals("toast", ShadowToast.getTextOfLatestToast());

        assertEquals(true, ok("hasStatusBar", "['" + id + "']"));
        // The height comes back as a whole number.
        assertTrue(ok("getTitleBarHeight", "{'webViewId':'" + id + "'}") instanceof Integer);

        File file = new File(app.getFilesDir(), "shot.png");
        ok("screenCapture", "{'webViewId':'" + id + "','frame':{'left':0,'top':0,'width':10,'height':10},'localPath':'"
                + file.getPath() + "'}");
        assertTrue(file.length() > 0);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // A saved capture is announced to the media scanner.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        ok("screenCapture", "{'webViewId':'" + id + "','frame':{'left':0,'top':0,'width':10,'height':10},'localPath':''}");
    }

    @Test
    public void addressBookNeedsThePermissions() throws Exception {
        String entries = "[[{'name':'Ann','phoneNumber':'555'}],'" + id + "']";
        // Without the contact permissions, reading and writing both answer STATUS_FAIL.
        assertEquals(BasePlugin.STATUS_FAIL, status("getAddressBook", "[0,'" + id + "']"));
        assertEquals(BasePlugin.STATUS_FAIL, status("writeToAddressBook", entries));
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ok("writeToAddressBook", entries);
        // One contact is written as three provider operations.
        assertEquals(3, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        // The read finds nothing, as the shadow resolver only records the operations.
        assertEquals("[]", ok("getAddressBook", "[0,'" + id + "']").toString());
    }

    @Test
    public void audioIsMeasuredOncePerInterval() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every sample is 1000, a steady level well above silence.
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        String first = host.exec("WebViewPlugin", "captureAudio", j("['" + id + "',300,50]"));
        // A second capture while one is running answers STATUS_ILLEGAL_ACCESS.
        assertEquals(BasePlugin.STATUS_ILLEGAL_ACCESS, status("captureAudio", "['" + id + "',300,50]"));
        JSONArray answer = host.awaitAnswer(first);
        assertEquals(BasePlugin.STATUS_OK, answer.getInt(1));
        assertEquals(true, answer.get(2));
    }

    @Test
    public void cameraTakesPictures() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        String callbackId = host.exec("WebViewPlugin", "openCamera", j("['" + photo.getPath() + "','" + id + "x']"));
        // Lets the plugin start the camera activity before the test reads it.
        ScriptHost.idle();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the picture the camera writes to EXTRA_OUTPUT; it is copied to the given
        // path.
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream("jpeg".getBytes()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(BasePlugin.STATUS_OK, host.awaitAnswer(callbackId).getInt(1));
        assertEquals("jpeg", new String(Files.readAllBytes(photo.toPath())));
        // The camera activity finishes once it has handed the result on.
        assertTrue(camera.isFinishing());

        // the preview over a shown web view: option 1 captures and releases, 2 cancels
        grant(Manifest.permission.CAMERA);
        ok("createWebView", "{'webViewId':'" + id + "','mode':0}");
        String request = "{'webViewId':'" + id + "','position':0,'frame':{'top':0,'left':0,'width':40,'height':30}}";
        ok("captureImageRequest", request);
        // A second preview request while one is open is refused.
        assertEquals(BasePlugin.STATUS_ILLEGAL_ACCESS, status("captureImageRequest", request));
        File shot = new File(app.getFilesDir(), "shot.jpg");
        ok("captureImage", "['" + id + "',1,'" + shot.getPath() + "']");
        assertTrue(shot.exists());
        // Option 1 saves the picture and removes the preview.
        assertNull(ViewRegistry.getOverlay(id));
        ok("captureImageRequest", request);
        ok("captureImage", "['" + id + "',2]");
        // Option 2 removes the preview without saving.
        assertNull(ViewRegistry.getOverlay(id));
    }

    @Test
    public void imagePickerCopiesThePickedImage() throws Exception {
        // The picker runs in this activity class, so the manager is given it.
        WebViewManager.activityClass = JallaTixActivity.class;
        File photo = new File(app.getFilesDir(), "picked.jpg");
        String callbackId = host.exec("WebViewPlugin", "openImagePicker", j("['" + photo.getPath() + "','" + id + "x']"));
        ScriptHost.idle();
        JallaTixActivity picker = Robolectric.buildActivity(JallaTixActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream("png".getBytes()));
        // The picked image's content is copied to the given path.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(BasePlugin.STATUS_OK, host.awaitAnswer(callbackId).getInt(1));
        assertEquals("png", new String(Files.readAllBytes(photo.toPath())));
        assertTrue(picker.isFinishing());
    }
}
