/*
 * Maps each action name onto a file-system operation on paths taken from a positional JSON array,
 * and hands reading, writing, copying, deleting and unzipping to FileUtils. Each branch answers
 * through the callback context. It sends STATUS_OK, sometimes with a value, when the operation
 * ran, and STATUS_FAIL when a precondition such as the source existing is not met. An unknown name
 * gets STATUS_INVALID_ACTION, and any exception, including a missing or mistyped argument, gets
 * STATUS_ERROR. No state is kept between calls.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cydenia.util.FileUtils;

/**
 * 本地文件操作，并没有做目录限制
 */
public final class FileSystemPlugin extends BasePlugin {

    @Override
    public final void init(Context context) {
        super.init(context);
    }

    @Override
    public final void execute(String action, String json, CydeNiaCallbackContext callbackContext) {
        try {
            JSONArray args = new JSONArray(json);
            if ("saveFile".equals(action)) {
                File target = new File(args.getString(0));
                String content = args.getString(1);
                boolean autoCreate = args.getBoolean(2);
                // If the fourth element is absent, optLong yields -1 and the size check is
                // skipped.
                long maxKB = args.optLong(3, -1);// max size，单位KB，小于0不限制
                if (maxKB < 0) {
                    FileUtils.writeFile(target, content, autoCreate);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    long maxSize = maxKB * 1024;
                    boolean canSave = false;
                    // With the flag set, bytes already in the target count toward the limit. For
                    // example, maxKB 2 gives 2048, and a 1500-byte file plus 600 new bytes is
                    // 2100, so it fails; a missing target has length 0. getBytes() uses the
                    // platform default charset.
                    if (autoCreate && content.getBytes().length + target.length() <= maxSize) {
                        canSave = true;
                    } else if (!autoCreate && content.getBytes().length <= maxSize) {
                        canSave = true;
                    }
                    if (canSave) {
                        FileUtils.writeFile(target, content, autoCreate);
                        callbackContext.sendResult(STATUS_OK);
                    } else {
                        callbackContext.sendResult(STATUS_FAIL);
                    }
                }
            } else if ("getFileContent".equals(action)) {
                File target = new File(args.getString(0));
                if (target.exists()) {
                    // The whole file is read into one string and sent as the result.
                    callbackContext.sendResult(STATUS_OK, FileUtils.readFile(target));
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("getItemsInDir".equals(action)) {
                File parent = new File(args.getString(0));
                if (parent.exists() && parent.isDirectory()) {
                    // list() gives bare entry names, not full paths, and may return null; then an
                    // empty array is still sent with STATUS_OK.
                    String[] items = parent.list();
                    JSONArray result = new JSONArray();
                    if (items != null && items.length > 0) {
                        for (String item : items) {
                            result.put(item);
                        }
                    }
                    callbackContext.sendResult(STATUS_OK, result);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("createDir".equals(action)) {
                File dir = new File(args.getString(0));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                callbackContext.sendResult(STATUS_OK);
            } else if ("isFileExist".equals(action) || "isDirExist".equals(action)) {
                JSONArray result;
                // Both action names test only File.exists(). With zero or two or more paths, the
                // else branch sends one boolean per path in argument order, or an empty array.
                if (args.length() == 1) {// 传入一个路径，返回布尔型
                    callbackContext.sendResult(STATUS_OK, new File(args.getString(0)).exists());
                } else {// 传入多个路径，返回数组
                    result = new JSONArray();
                    for (int i = 0; i < args.length(); i++) {
                        result.put(new File(args.getString(i)).exists());
                    }
                    callbackContext.sendResult(STATUS_OK, result);
                }
            } else if ("renameFile".equals(action) || "renameDir".equals(action)) {
                File current = new File(args.getString(0));
                File newName = new File(args.getString(1));
                // An existing destination is refused, so nothing is overwritten; renameTo's own
                // boolean then decides OK or FAIL.
                if (current.exists() && !newName.exists()) {
                    callbackContext.sendResult(current.renameTo(newName) ? STATUS_OK : STATUS_FAIL);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("deleteFile".equals(action) || "deleteDir".equals(action)) {
                File target = new File(args.getString(0));
                if (target.exists()) {
                    FileUtils.deleteFile(target);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("isDir".equals(action)) {
                File target = new File(args.getString(0));
                // A missing path is FAIL rather than false, so a caller can tell absence from a
                // plain file.
                if (target.exists()) {
                    callbackContext.sendResult(STATUS_OK, target.isDirectory());
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("getAppDir".equals(action)) {
                // The type code goes to FileUtils.getAppDir unchanged; only type 1 is first gated
                // on external storage being mounted.
                int type = args.getInt(0);
                boolean isOk = true;
                if (type == 1) {// 外部存储
                    isOk = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());// 外部存储可用
                }
                if (isOk) {
                    callbackContext.sendResult(STATUS_OK, FileUtils.getAppDir(type, mContext));
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("copyFile".equals(action)) {
                File source = new File(args.getString(0));
                File target = new File(args.getString(1));
                if (source.exists()) {
                    FileUtils.copyFile(source, target);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("copyDir".equals(action)) {
                File source = new File(args.getString(0));
                File target = new File(args.getString(1));
                // When FileUtils.isNestedDir reports source and target as nested, FAIL is sent and
                // nothing is copied.
                if (source.exists() && !FileUtils.isNestedDir(source, target)) {
                    FileUtils.copyDir(source, target);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("getAttributesInFile".equals(action)) {
                File file = new File(args.getString(0));
                if (file.exists()) {
                    JSONObject attrs = new JSONObject();
                    attrs.put("canRead", file.canRead());
                    attrs.put("canWrite", file.canWrite());
                    attrs.put("isHidden", file.isHidden());
                    attrs.put("lastModified", file.lastModified());
                    attrs.put("length", file.length());
                    // Attributes go out as the object's string form; lastModified is epoch
                    // milliseconds and length is in bytes.
                    callbackContext.sendResult(STATUS_OK, attrs.toString());
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("updateFileModifyTime".equals(action)) {
                File file = new File(args.getString(0));
                if (file.exists()) {
                    file.setLastModified(System.currentTimeMillis());
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("unZip".equals(action)) {
                File file = new File(args.getString(0));
                if (file.exists()) {
                    FileUtils.unzip(new File(args.getString(0)), new File(args.getString(1)));
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("replacePairTag".equals(action)) {
                File file = new File(args.getString(0));
                if (file.exists()) {
                    // Quoting makes both tags match literally, and the lazy .*? pairs each start
                    // tag with the nearest end tag. For example, tags <a> and </a> with new text X
                    // turn <a>1</a><a>2</a> into <a>X</a><a>X</a>. Without DOTALL, a pair split
                    // across lines is left alone, and quoteReplacement keeps $ in the new text
                    // literal.
                    String result = FileUtils.readFile(file).replaceAll(Pattern.quote(args.getString(1)) + ".*?" + Pattern.quote(args.getString(2)),
                            Matcher.quoteReplacement(args.getString(1) + args.getString(3) + args.getString(2)));
                    FileUtils.writeFile(file, result, false);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("replaceHolder".equals(action)) {
                File file = new File(args.getString(0));
                if (file.exists()) {
                    // This is a plain literal replacement of every occurrence with no regex,
                    // written back with the flag false.
                    String result = FileUtils.readFile(file).replace(args.getString(1), args.getString(2));
                    FileUtils.writeFile(file, result, false);
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else {// not exist action
                callbackContext.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callbackContext.sendResult(STATUS_ERROR);
        }
    }
}
