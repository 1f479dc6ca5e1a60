package com.jallatix.android;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

/**
 * Static SDK constants shared by the package. SDK_Version is sent as sdk_ver and also bounds which
 * server versions get downloaded.
 */
public final class  JallaTixEnviroment {
	final static int SDK_PLATFORM = 2;	
	final static String SDK_Version = "6.4.3";
	final static String SDK_Version_Small = "";
	final static int SDK_CLIENTTYPE = 1;
	final static int SDK_OEM_ID = 0;
	final static int ADMAXCOUNT = 1;
	final static int AFFILIATE_ID_DEFAULT = 1;
	final static int AFFILIATE_SOURCE_TYPE_DEFAULT = 1;
	
	/**
	 * Maps a refresh mode to seconds. "No refresh" still gives 7200, not zero, and any unlisted
	 * mode falls back to 30.
	 */
	static int getAdRefreshTime(int adAutoRefreshMode)
	{
		switch (adAutoRefreshMode) {
		case AdRefreshInterval.Ad_No_Refresh:
			return 7200;

		case AdRefreshInterval.Ad_Refresh_30:
			return 30;

		case AdRefreshInterval.Ad_Refresh_60:
			return 60;
			
		default:
			return 30;
		}
	}
	
	/**
	 * Modes recognised by getAdRefreshTime. Values 1 to 3 are not listed and take the default.
	 */
	public class AdRefreshInterval {
		public static final int Ad_No_Refresh = 0;
		public static final int Ad_Refresh_30 = 4;
		public static final int Ad_Refresh_60 = 5;
	}
	
	//应用生命期
	public static final int App_Customer_Event            =0;
	public static final int App_Launching_Event           =1;
	public static final int App_Terminating_Event         =2;	
		
	class ADEvent
	{		
		public static final int EVENT_CLOSE = 30;
		public static final int EVENT_CLICK = 31;
		public static final int EVENT_REQUEST_SUCCESS = 11;		
		public static final int EVENT_REQUEST_FAILED = 10;
		public static final int EVENT_SHOW_SUCCESS = 21;
		public static final int EVENT_SHOW_FAILED = 20;
		public static final int EVENT_WINDOW_POPUP = 41;
		public static final int EVENT_WINDOW_HIDE = 40;	
		public static final int EVENT_CONTENT_FAILED = 50;
	}	

	static final class ADMsg
	{
		public static final String MSG_ADV_BIND = "advBind";
		public static final String MSG_ADV_EVENT = "advEvent";
		public static final String MSG_ADV_CONTENT = "advContent";
	}
	
	/**
	 * Message posted to NoticeCenter under mSlotId. Which fields are set depends on the plugin
	 * action that built it.
	 */
	static final class AdvItem
	{
		public String mAction;
		public String mSlotId;	
		public JSONObject mJsonData;
		public Object mData;
		public String mMessage;
		public CydeNiaCallbackContext mCallback;
	}	
}
