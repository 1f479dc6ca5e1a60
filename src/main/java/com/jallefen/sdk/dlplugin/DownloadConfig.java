package com.jallefen.sdk.dlplugin;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Download settings parsed from a JSON string; fields left out of the JSON keep their defaults.
 */
public final class DownloadConfig implements Serializable {

	private static final long serialVersionUID = -3180250690188963342L;

	/**
	 * Returns null for null input or for text that JSONObject cannot parse.
	 */
	public static DownloadConfig fromJson(String config) {
		
		if (config != null) {
			try {
				JSONObject json = new JSONObject(config);
				return fromJsonObject(json);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static DownloadConfig fromJsonObject(JSONObject json) {
		
		if (json != null) {
			try {
				if (json != null) {
					DownloadConfig temp = new DownloadConfig();
					// optInt yields 0 when the key is absent; only values above 1 replace the
					// default of 100.
					int tempSegment = json.optInt("segment");
					if (tempSegment > 1) {
						temp.segment = tempSegment;
					}
					temp.visibility = json.optInt("visibility");
					String tempPath = json.optString("rootpath");
					// An empty or missing "rootpath" leaves rootPath null.
					if (!TextUtils.isEmpty(tempPath)) {
						temp.rootPath = tempPath;
					}
					return temp;
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	public int segment = 100;

	public int visibility = 0;

	/**
	 * 下载根路径
	 */
	public String rootPath = null;

	public final int getVisibility() {
		return visibility;
	}

}
