package com.cydenia.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** Writes the text as UTF-8, appending or replacing; missing parent folders are made. */
    public static void writeFile(File file, String content, boolean append) throws IOException {
        // Parents are made first because FileOutputStream creates no folders and would throw
        // FileNotFoundException.
        makeParent(file);
        // When append is false, an existing file is truncated.
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /** The file's text as UTF-8; a missing file reads as empty. */
    public static String readFile(File file) throws IOException {
        // A folder also reads as empty, because isFile is false for it.
        if (!file.isFile()) {
            return "";
        }
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    /** Lower-case hex MD5 of the file's bytes. */
    public static String getFileMd5(String path) throws IOException {
        // The whole file is read into memory before hashing.
        return Md5Util.digest("MD5", readBytes(new File(path)));
    }

    /** Deletes a file, or a folder with its contents. */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, so a file goes straight to
        // delete. Children go first because a folder deletes only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is not checked, so an entry that will not delete stays there without notice.
        file.delete();
    }

    /** Type 1: the app's folder on external storage; else its own files folder. */
    public static String getAppDir(int type, Context context) {
        // Any type other than 1, including 0, gives the internal files folder.
        File dir = type == 1 ? context.getExternalFilesDir(null) : context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            writeStream(in, target);
        } finally {
            in.close();
        }
    }

    /** Copies the folder's contents into target, folders included. */
    public static void copyDir(File source, File target) throws IOException {
        // target is created even when source is empty or not a folder.
        target.mkdirs();
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                File to = new File(target, child.getName());
                if (child.isDirectory()) {
                    copyDir(child, to);
                } else {
                    copyFile(child, to);
                }
            }
        }
    }

    /** True when target is source or lies inside it. */
    public static boolean isNestedDir(File source, File target) throws IOException {
        // Canonical paths resolve .. and links, so /a/b/../c is compared as /a/c.
        String s = source.getCanonicalPath();
        String t = target.getCanonicalPath();
        // The separator keeps /data/app from matching /data/apple.
        return t.equals(s) || t.startsWith(s + File.separator);
    }

    /** Extracts every entry of the zip into folder. */
    public static void unzip(File zip, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            // Entries are read in stream order. writeStream makes a file's parent folder even when
            // the folder entry comes later or not at all.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // in is positioned at this entry and ends at the entry's end. writeStream does
                    // not close it, so getNextEntry can move on.
                    writeStream(in, target);
                }
            }
        } finally {
            in.close();
        }
    }

    /** Writes the stream's bytes to target, replacing it; missing parent folders are made. */
    public static void writeStream(InputStream in, File target) throws IOException {
        makeParent(target);
        OutputStream out = new FileOutputStream(target);
        try {
            // The input stream is left open; closing it is the caller's job.
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // At most 8192 bytes per read: a 20000-byte file typically takes 8192, 8192 and then 3616.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        // The mkdirs result is ignored; if it fails, the next open throws FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
