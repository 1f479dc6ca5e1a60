package com.jallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydenia.http.HttpRequestUtil;
import com.cydenia.http.HttpPostRequest;
import com.cydenia.http.DownloadRequest;
import com.cydenia.http.ResponseListener;
import com.cydenia.util.ErrorLogger;
import com.cydenia.CoreInitializer;
import com.cydenia.PriorityTaskExecutor;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that asks the entry server whether a newer sdvsdk.jar exists, downloads it when
 * needed, and keeps the server's answer in SharedPreferences. Results reach OnResultListener
 * through mHandler.
 */
class JallaTixEntryService {
	private static final int RESULT_NOCHANGE = 0;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAIL = 2;

	private static final String TAG = "JallaTixEntryService";
	private static final String JAR_NAME = "sdvsdk.jar";
	private static final String JAR_DEX_NAME = "sdvsdk.dex";
	private static final String JAR_NAME_TEMP = "sdvsdk.jar.tmp";
	private static final String PREF_VERSION = "corever";
	private static final String PREF_URL = "upurl";
	private static final String PREF_MD5 = "md5";
	private static final String PREF_SWITCH = "uswitch";
	private static final String BANNER_SWITCH = "bannerswitch";
	private static final String POSTER_SWITCH = "posterswitch";
	private static final String NATIVE_SWITCH = "nativeswitch";
	private static final String SPLASH_SWITCH = "splashswitch";
	private static final String PREF_DID = "did";
	private static final String PREF_V = "v";
	private static final String SID = "sid";

	private String mVersion;
	private String mUrl;
	private String mMD5;
	private boolean mIsSwitch;
	private boolean mIsBannerSwitch;
	private boolean mIsPosterSwitch;
	private boolean mIsNativeSwitch;
	private boolean mIsSplashSwitch;
	private String mSid;
	
	private String mPostUrl = System.getProperty("jallatix.entry.url", "http://entry.sdkhost.example/d/");
	private String mJarPath;
	private String mJarDexPath;
	private String mJarTempPath;
	private JSONObject mHeader = new JSONObject();
	private SharedPreferences mSharedPreferences;
	private OnResultListener mOnResultListener;
	private static JallaTixEntryService sInstance;
	/**
	 * Bound to the looper of the thread that first builds the singleton, so listener callbacks run
	 * on that thread and not on the network threads that call the notify methods. That thread must
	 * have a looper.
	 */
	private Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			// Results that arrive before a listener is set are dropped, not queued.
			if (mOnResultListener == null) {
				return;
			}
			switch (what) {
			case RESULT_NOCHANGE:
				mOnResultListener.onNoChange();
				break;
			case RESULT_SUCCESS:
				mOnResultListener.onSuccess();
				break;
			case RESULT_FAIL:
				mOnResultListener.onFail();
				break;
			default:
				break;
			}
		}

	};

	void setOnResultListener(OnResultListener onResultListener) {
		mOnResultListener = onResultListener;
	}

	private void notifyResultSuccess() {
		mHandler.sendEmptyMessage(RESULT_SUCCESS);
	}

	private void notifyResultNoChange() {
		mHandler.sendEmptyMessage(RESULT_NOCHANGE);
	}

	private void notifyResultFail() {
		mHandler.sendEmptyMessage(RESULT_FAIL);
	}

	private JallaTixEntryService(Context context) {

		mSharedPreferences = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		mJarPath = new File(context.getFilesDir(), JAR_NAME)
				.getAbsolutePath();
		mJarDexPath = new File(context.getFilesDir(), JAR_DEX_NAME)
				.getAbsolutePath();
		mJarTempPath = new File(context.getFilesDir(), JAR_NAME_TEMP)
				.getAbsolutePath();
		// Loads the cached values so the getters answer before any update has run.
		restoreConfig();
	}

	/**
	 * Defaults are an empty MD5, SID and URL, version "0", and every switch on. A fresh install
	 * has all ad types enabled until the server says otherwise.
	 */
	private void restoreConfig() {
		mMD5 = mSharedPreferences.getString(PREF_MD5, "");
		mSid = mSharedPreferences.getString(SID, "");
		mUrl = mSharedPreferences.getString(PREF_URL, "");
		mVersion = mSharedPreferences.getString(PREF_VERSION, "0");
		mIsSwitch = mSharedPreferences.getBoolean(PREF_SWITCH, true);
		mIsBannerSwitch = mSharedPreferences.getBoolean(BANNER_SWITCH, true);
		mIsPosterSwitch = mSharedPreferences.getBoolean(POSTER_SWITCH, true);
		mIsNativeSwitch = mSharedPreferences.getBoolean(NATIVE_SWITCH, true);
		mIsSplashSwitch = mSharedPreferences.getBoolean(SPLASH_SWITCH, true);
	}

	String getVersion() {
		return mVersion;
	}

	String getUrl() {
		return mUrl;
	}

	String getMD5() {
		return mMD5;
	}
	
	String getSid(){
		return mSid;
	}
	
	boolean isSwitch(){
		return mIsSwitch;
	}
	
	boolean isBannerSwitch(){
		return mIsBannerSwitch;
	}
	
	boolean isPosterSwitch(){
		return mIsPosterSwitch;
	}
	
	boolean isNativeSwitch(){
		return mIsNativeSwitch;
	}
	
	boolean isSplashSwitch(){
		return mIsSplashSwitch;
	}
	
	String getJarPath() {
		return mJarPath;
	}

	String getJarDexPath() {
		return mJarDexPath;
	}

	private String getJarTempPath() {
		return mJarTempPath;
	}

	/**
	 * Only the first Context is used. Later calls return the same instance whatever context they
	 * pass.
	 */
	static synchronized JallaTixEntryService getInstance(Context context) {

		if (sInstance == null) {
			sInstance = new JallaTixEntryService(context);
		}

		return sInstance;
	}

	private String getRequestData() {
		File file = new File(getJarPath());
		String did = mSharedPreferences.getString(PREF_DID, "0");
		String v = mSharedPreferences.getString(PREF_V, "0.0.0");
		// A stored did with no jar on disk means the cache describes a jar that is gone. All prefs
		// are wiped and reloaded to defaults, and the request goes out as a first contact ("0",
		// "0.0.0").
		if (!did.equals("0") && !file.exists()) {
			mSharedPreferences.edit().clear().commit();
			restoreConfig();
			did = "0";
			v = "0.0.0";
		}
		
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("pv", 1);
			dataObj.put("did", did);
			dataObj.put("v", v);
			dataObj.put("service", "asau");
			dataObj.put("pid", JallaTixAppInfo.sAppKey);
			dataObj.put("pcn", JallaTixAppInfo.sChannel);
			dataObj.put("pf", JallaTixEnviroment.SDK_PLATFORM);
			dataObj.put("mt", android.os.Build.MODEL);
			dataObj.put("sdk_ver", JallaTixEnviroment.SDK_Version);
			dataObj.put("os_ver", android.os.Build.VERSION.RELEASE);
			dataObj.put("uidt", 3);
			dataObj.put("uid", CoreInitializer.getInstance().getUid());
			dataObj.put("mid", CoreInitializer.getInstance().getMid());
			dataObj.put("midt", 8);

			ErrorLogger.debug(JallaTixEntryService.class,
					"requestData:" + dataObj.toString());
		} catch (JSONException e) {
			ErrorLogger.error(JallaTixEntryService.class, "getRequestData", e);
		}

		return dataObj.toString();
	}

	/**
	 * Called after the jar download succeeds, or when only the main switch changed. md5, uswitch,
	 * corever, upurl, did, v and sid are required: if one is absent, JSONException is thrown
	 * before commit and no pref changes. The per-type switches are optional, and a missing one
	 * keeps its stored value.
	 */
	private void saveResponseData(JSONObject jsonObject) throws JSONException {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		JSONObject dataObj = jsonObject.getJSONObject("data");

		editor.putString(PREF_MD5, dataObj.getString(PREF_MD5));
		editor.putBoolean(PREF_SWITCH, dataObj.getInt(PREF_SWITCH) == 1);
		
		try {
			editor.putBoolean(BANNER_SWITCH, dataObj.getInt(BANNER_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(POSTER_SWITCH, dataObj.getInt(POSTER_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(NATIVE_SWITCH, dataObj.getInt(NATIVE_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(SPLASH_SWITCH, dataObj.getInt(SPLASH_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		editor.putString(PREF_VERSION, dataObj.getString(PREF_VERSION));
		editor.putString(PREF_URL, dataObj.getString(PREF_URL));
		editor.putString(PREF_DID, jsonObject.getString(PREF_DID));
		editor.putString(PREF_V, jsonObject.getString(PREF_V));
		editor.putString(SID, jsonObject.getString(SID));
		editor.commit();
		// Reloads the fields so getVersion and getMD5 describe the new jar on the next check.
		restoreConfig();
		ErrorLogger.debug(JallaTixEntryService.class,
				"saveResponseData:" + jsonObject.toString());
	}

	/**
	 * Lighter save for the no-download path. It updates only the per-type switches and did, v and
	 * sid; version, URL, MD5 and the main switch stay as they were. The in-memory fields are not
	 * reloaded, so the isXxxSwitch getters keep the old values until restoreConfig runs again.
	 */
	private void saveResponseInfo(JSONObject jsonObject) throws JSONException {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		JSONObject dataObj = jsonObject.getJSONObject("data");
		
		try {
			editor.putBoolean(BANNER_SWITCH, dataObj.getInt(BANNER_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(POSTER_SWITCH, dataObj.getInt(POSTER_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(NATIVE_SWITCH, dataObj.getInt(NATIVE_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		try {
			editor.putBoolean(SPLASH_SWITCH, dataObj.getInt(SPLASH_SWITCH) == 1);
		} catch (JSONException e) {
		}
		
		editor.putString(PREF_DID, jsonObject.getString(PREF_DID));
		editor.putString(PREF_V, jsonObject.getString(PREF_V));
		editor.putString(SID, jsonObject.getString(SID));
		editor.commit();
		ErrorLogger.debug(JallaTixEntryService.class,
				"saveResponseInfo:" + jsonObject.toString());
	}

	public static String maxVer(String ver1, String ver2) {
		String[] vals1 = ver1.split("\\.");
		String[] vals2 = ver2.split("\\.");
		int minLength = vals1.length < vals2.length ? vals1.length : vals2.length;

		for (int i = 0; i < minLength; ++i) {
			if (Integer.valueOf(vals1[i]) > Integer.valueOf(vals2[i])) {
				return ver1;
			} else if (Integer.valueOf(vals1[i]) < Integer.valueOf(vals2[i])) {
				return ver2;
			}
		}

		if (vals1.length == vals2.length) {
			return "-1";
		} else if (vals1.length > vals2.length) {
			for (int i = minLength; i < vals1.length; ++i) {
				if (Integer.valueOf(vals1[i]) > 0) {
					return ver1;
				}
			}

			return "-1";
		} else {
			for (int i = minLength; i < vals2.length; ++i) {
				if (Integer.valueOf(vals2[i]) > 0) {
					return ver2;
				}
			}

			return "-1";
		}
	}

	/**
	 * Posts the entry request and, per call, reports one result asynchronously through mHandler.
	 */
	void update() {
		try {
			// mHeader lives across calls. put replaces these same keys each time.
			mHeader.put("Connection", "close");
			mHeader.put("Content-Type", "application/x-www-form-urlencoded");
		} catch (JSONException e) {

		}

		HttpPostRequest entryRequest = new HttpPostRequest(null,
				mPostUrl, mHeader, getRequestData(), 400, true, 5, null,
				"UTF-8");
		entryRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onResponseSuccess(HttpRequestUtil runnable, Object responseObject) {
				JSONObject jsonObject = (JSONObject) responseObject;

				try {
					// stateCode carries the HTTP status. The server's own JSON arrives as a string
					// under "response".
					int statusCode = jsonObject.getInt("stateCode");

					ErrorLogger.debug(JallaTixEntryService.class, "statusCode:"
							+ statusCode);

					if (statusCode == HttpURLConnection.HTTP_OK) {
						JSONObject responseData = new JSONObject(jsonObject
								.getString("response"));
						JSONObject dataObj = responseData
								.getJSONObject("data");
						ErrorLogger.debug(JallaTixEntryService.class,
								"responseData:" + responseData.toString());

						boolean needDownload = false;
						String uSwitch = dataObj.getString(PREF_SWITCH);
						
						// Any value other than "1" or "0" counts as a bad reply. The
						// RuntimeException is caught below and reported as fail.
						if(!"1".equals(uSwitch) && !"0".equals(uSwitch)){
							throw new RuntimeException("uswitch error!");
						}
						
						String version = dataObj.getString(PREF_VERSION);
						String md5 = dataObj.getString(PREF_MD5);
						String url = dataObj.getString(PREF_URL);

						// A changed version is fetched only if it also differs from the built-in
						// SDK_Version and maxVer finds it newer than SDK_Version. An older server
						// version is never downloaded. With the version unchanged, a different MD5
						// (case ignored) fetches the same version again.
						if (!version.equals(getVersion())) {
							if (!version.equals(JallaTixEnviroment.SDK_Version)){
								String tmpVersion = maxVer(version,
										JallaTixEnviroment.SDK_Version);
								if (tmpVersion.equals(version)) {
									needDownload = true;
								}
							}
						} else if (version.equals(getVersion())) {
							if (!md5.equalsIgnoreCase(getMD5())) {
								needDownload = true;
							}
						}

						ErrorLogger.debug(JallaTixEntryService.class,
								"needDownload:" + needDownload);
						if (needDownload) {
							DownloadRequest request = new DownloadRequest(url,
									getJarPath(), md5, true);
							request.setOnResponseListener(new ResponseListener() {

								@Override
								public void onResponseSuccess(HttpRequestUtil runnable, Object responseObject) {
									try {
										// Prefs are written only after the download succeeds. A
										// failed download leaves the old version and MD5 cached,
										// so the next update tries again.
										saveResponseData(responseData);
									} catch (JSONException e) {
										ErrorLogger.error(
												JallaTixEntryService.class,
												"saveResponseData", e);
										notifyResultFail();
										return;
									}
									notifyResultSuccess();
								}

								@Override
								public void onResponseFail(HttpRequestUtil runnable, Object responseObject) {
									notifyResultFail();
								}
							});
							// Removes any leftover temp file before the download starts.
							File file = new File(getJarTempPath());
							file.delete();
							PriorityTaskExecutor.getInstance().submit(request);
						} else {
							boolean switchNew = "1".equals(uSwitch);
							// Same version with a flipped main switch needs the full save, because
							// saveResponseInfo does not store uswitch. This case is reported as
							// success.
							if(version.equals(getVersion()) && switchNew != isSwitch()){
								saveResponseData(responseData);
								notifyResultSuccess();
							}else{
								saveResponseInfo(responseData);
								notifyResultNoChange();
							}
						}

					} else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						// Nothing is saved when the server answers 304.
						notifyResultNoChange();

					} else {
						notifyResultFail();
					}
					
				} catch (Exception e) {
					ErrorLogger.error(JallaTixEntryService.class,
							"onJallaTixActionFinish", e);
					notifyResultFail();
				}
			}

			@Override
			public void onResponseFail(HttpRequestUtil runnable, Object responseString) {
				notifyResultFail();
			}

		});

		PriorityTaskExecutor.getInstance().submit(entryRequest);
	}

	interface OnResultListener {
		void onSuccess();

		void onFail();

		void onNoChange();
	}

}
