package com.jallefen.sdk.dlplugin;

import android.text.TextUtils;

import com.jallefen.sdk.dlplugin.util.file.FileType;
import com.jallefen.sdk.dlplugin.util.file.FileUtils;

/**
 * Describes one download; the setters return this so calls can be chained.
 */
public final class DownloadTask {

	/**
	 * 下载任务id
	 */
	private long id = -1;
	/**
	 * 下载任务name
	 */
	private String name;

	/**
	 * 下载文件的存储路径
	 */
	private String savePath;

	/**
	 * 文件名称
	 */
	private String fileName;
	/**
	 * 文件大小
	 */
	private long size;

	/**
	 * 下载文件地址
	 */
	private String url;

	/**
	 * 下载任务的优先级;
	 */
	private int priority = -1;

	/**
	 * 下载任务的Flags
	 */
	private int flags;

	/**
	 * 下载文件的最后修改时间(lastModified time);
	 */
	private long lastModified = -1;

	/**
	 * 下载校验码
	 */
	private String checksum;
	/**
	 * 文件类型
	 */
	private FileType fileType;

	private String tag;
	/**
	 * 下载的config
	 */
	private String config;

	private int status = -1;
	/**
	 * 下载任务的进度
	 */
	private int progress = 0;

	public DownloadTask() {
	}

	/**
	 * fileName is set to the extension of url, not the full name, and fileType is derived from
	 * that same url.
	 */
	public DownloadTask(String url, String savePath) {

		this.url = url;
		this.savePath = savePath;

		this.fileName = FileUtils.getExtension(url);
		setFileTypeFromExtension(url);
	}

	public final long getId() {
		return id;
	}

	public final DownloadTask setId(long id) {
		this.id = id;
		return this;
	}

	public final String getName() {
		return name;
	}

	public final DownloadTask setName(String name) {
		this.name = name;
		return this;
	}

	public final String getSavePath() {
		return savePath;
	}

	public final DownloadTask setSavePath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	public final DownloadTask setSize(long size) {
		this.size = size;
		return this;
	}

	public final String getUrl() {
		return url;
	}

	public final DownloadTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public final int getPriority() {
		return priority;
	}

	public final DownloadTask setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public final DownloadTask setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public final long getLastModified() {
		return lastModified;
	}

	public final DownloadTask setLastModified(long lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public final String getTag() {
		return tag;
	}

	public final DownloadTask setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final FileType getFileType() {
		return fileType;
	}

	public final String getChecksum() {
		return checksum;
	}

	public final DownloadTask setChecksum(String checksum) {
		this.checksum = checksum;
		return this;
	}

	public final String getConfig() {
		return config;
	}

	public final DownloadTask setConfig(String config) {
		this.config = config;
		return this;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Matching ignores case, so "Png" and "png" both give PNG; an unlisted or missing extension
	 * gives UNKOWN. "3GP" maps to GP3. The second APK test is never reached because the first one
	 * matches earlier.
	 */
	public final DownloadTask setFileTypeFromExtension(String filePath) {

		String extension = FileUtils.getExtension(filePath);
		if("OGG".equalsIgnoreCase(extension)) {
			
			this.fileType = FileType.OGG; 
			
		}else if ("PNG".equalsIgnoreCase(extension)) {
			this.fileType = FileType.PNG;
		} else if ("GIF".equalsIgnoreCase(extension)) {
			this.fileType = FileType.GIF;
		} else if ("JPG".equalsIgnoreCase(extension)) {
			this.fileType = FileType.JPG;
		} else if ("JS".equalsIgnoreCase(extension)) {
			this.fileType = FileType.JS;
		} else if ("MP3".equalsIgnoreCase(extension)) {
			this.fileType = FileType.MP3;
		} else if ("WAV".equalsIgnoreCase(extension)) {
			this.fileType = FileType.WAV;
		} else if ("APK".equalsIgnoreCase(extension)) {
			this.fileType = FileType.APK;
		} else if ("HTML".equalsIgnoreCase(extension)
				|| "htm".equalsIgnoreCase(extension)) {
			this.fileType = FileType.HTML;
		} else if ("PHP".equalsIgnoreCase(extension)) {
			this.fileType = FileType.PHP;
		} else if ("JAR".equalsIgnoreCase(extension)) {
			this.fileType = FileType.JAR;
		} else if ("SO".equalsIgnoreCase(extension)) {
			this.fileType = FileType.SO;
		} else if ("EXE".equalsIgnoreCase(extension)) {
			this.fileType = FileType.EXE;
		} else if ("AVI".equalsIgnoreCase(extension)) {
			this.fileType = FileType.AVI;
		} else if ("MP4".equalsIgnoreCase(extension)) {
			this.fileType = FileType.MP4;
		} else if ("3GP".equalsIgnoreCase(extension)) {
			this.fileType = FileType.GP3;
		} else if ("JSP".equalsIgnoreCase(extension)) {
			this.fileType = FileType.JSP;
		} else if ("APK".equalsIgnoreCase(extension)) {
			this.fileType = FileType.APK;
		} else if ("TEXT".equalsIgnoreCase(extension)) {
			this.fileType = FileType.TEXT;
		} else if ("JSON".equalsIgnoreCase(extension)) {
			this.fileType = FileType.JSON;
		} else if ("DOC".equalsIgnoreCase(extension)) {
			this.fileType = FileType.DOC;
		} else if ("EXL".equalsIgnoreCase(extension)) {
			this.fileType = FileType.EXL;
		} else if ("PPT".equalsIgnoreCase(extension)) {
			this.fileType = FileType.PPT;
		} else if ("ZIP".equalsIgnoreCase(extension)) {
			this.fileType = FileType.ZIP;
		} else if ("RAR".equalsIgnoreCase(extension)) {
			this.fileType = FileType.RAR;
		} else {
			this.fileType = FileType.UNKOWN;
		}
		return this;
	}

	/**
	 * Parses the config JSON on every call. Returns 0 when config is empty or cannot be parsed,
	 * and also when "visibility" is absent, because optInt defaults to 0.
	 */
	public final int getVisibility() {
		int visibility = 0;
		if (!TextUtils.isEmpty(config)) {
			DownloadConfig downloadConfig = DownloadConfig.fromJson(config);
			if (null != downloadConfig) {
				visibility = downloadConfig.getVisibility();
			}
		}
		return visibility;
	}

	public final DownloadTask setProgress(int progress) {
		this.progress = progress;
		return this;
	}
}
