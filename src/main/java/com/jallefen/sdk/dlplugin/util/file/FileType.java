package com.jallefen.sdk.dlplugin.util.file;

/** File types a download is sorted into by its extension. */
public enum FileType {
    /**
     * Renaming an entry changes its name() and valueOf() text.
     */
    OGG, PNG, GIF, JPG, JS, MP3, WAV, APK, HTML, PHP, JAR, SO, EXE, AVI, MP4, GP3, JSP, TEXT, JSON, DOC, EXL,
    PPT, ZIP, RAR, UNKOWN
}
