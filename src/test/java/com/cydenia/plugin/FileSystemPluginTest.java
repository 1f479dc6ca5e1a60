package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydenia.PluginManager;
import com.jallatix.stub.ScriptHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSystemPluginTest {

    /**
     * Each test uses its own folders below this one.
     */
    private final String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/fs";
    private String id;

    private JSONArray call(String action, Object... args) throws Exception {
        return ScriptHost.of(id).call("FileSystemPlugin", action, new JSONArray(args));
    }

    private int status(String action, Object... args) throws Exception {
        return call(action, args).getInt(1);
    }

    private Object value(String action, Object... args) throws Exception {
        return call(action, args).get(2);
    }

    @Test
    public void fileJobs() throws Exception {
        id = "fs1";
        String f = dir + "/a/t.txt", g = dir + "/a/u.txt", h = dir + "/b/v.txt";
        // Missing parent dirs are created; false overwrites and true appends.
        assertEquals(1, status("saveFile", f, "x<b>old</b>", false));
        assertEquals(1, status("saveFile", f, " {n}", true));
        // With the extra 1 the 1024-byte append answers 2, and the content checks below show
        // nothing was written.
        assertEquals(2, status("saveFile", f, "y".repeat(1024), true, 1));
        // The text between the tags is replaced; the tags stay.
        assertEquals(1, status("replacePairTag", f, "<b>", "</b>", "new"));
        assertEquals(1, status("replaceHolder", f, "{n}", "7"));
        assertEquals("x<b>new</b> 7", value("getFileContent", f));
        // 13 is the length of "x<b>new</b> 7".
        assertEquals(13, new JSONObject((String) value("getAttributesInFile", f)).getLong("length"));
        new File(f).setLastModified(1000);
        // The time is set to now, well past the 1000 ms set just before.
        assertEquals(1, status("updateFileModifyTime", f));
        assertTrue(new File(f).lastModified() > 1000);
        assertEquals(1, status("renameFile", f, g));
        assertEquals(true, value("isFileExist", g));
        // Several paths give an array of results in the same order.
        assertEquals("[false,true]", value("isFileExist", f, g).toString());
        assertEquals(1, status("copyFile", g, h));
        assertEquals("x<b>new</b> 7", value("getFileContent", h));
        assertEquals(1, status("deleteFile", h));
        // Reading a missing file answers STATUS_FAIL.
        assertEquals(BasePlugin.STATUS_FAIL, status("getFileContent", h));
    }

    @Test
    public void dirJobs() throws Exception {
        id = "fs2";
        String d = dir + "/d";
        assertEquals(1, status("createDir", d + "/sub"));
        assertEquals(1, status("saveFile", d + "/sub/f.txt", "z", false));
        // Only names directly in the dir are listed, not nested ones.
        assertEquals("[\"sub\"]", value("getItemsInDir", d).toString());
        assertEquals(true, value("isDir", d));
        // Copying a dir into its own subtree answers 2.
        assertEquals(2, status("copyDir", d, d + "/sub/in"));
        assertEquals(1, status("copyDir", d, dir + "/e"));
        assertEquals("z", value("getFileContent", dir + "/e/sub/f.txt"));
        assertEquals(1, status("deleteDir", d));
        assertEquals(false, value("isDirExist", d));
        // Type 0 gives the app's files dir.
        assertEquals(PluginManager.getInstance().getContext().getFilesDir().getAbsolutePath(), value("getAppDir", 0));
        File zip = new File(dir, "z.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("u/w.txt"));
            out.write("zipped".getBytes("UTF-8"));
        }
        // Entry paths inside the zip are kept below the target.
        assertEquals(1, status("unZip", zip.getPath(), dir + "/out"));
        assertEquals("zipped", value("getFileContent", dir + "/out/u/w.txt"));
    }
}
