package com.jallatix.android;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

/**
 * Answers the core script the settings the Java side holds.
 */
public class JallaTixConfig extends BasePlugin {

	@Override
	public void execute(String action, String args, CydeNiaCallbackContext cb) {
		// Only getConfig is answered; any other action gets STATUS_INVALID_ACTION.
		if (!"getConfig".equals(action)) {
			cb.sendStatus(STATUS_INVALID_ACTION);
			return;
		}
		// All values are read at call time, so settings set after start-up are answered as they
		// now stand.
		try {
			JSONObject config = new JSONObject();
			config.put("platform", JallaTixEnviroment.SDK_PLATFORM);
			config.put("sdkVersion", JallaTixEnviroment.SDK_Version);
			config.put("clientType", JallaTixEnviroment.SDK_CLIENTTYPE);
			config.put("oemId", JallaTixEnviroment.SDK_OEM_ID);
			config.put("appKey", JallaTixAppInfo.sAppKey);
			config.put("auditKey", JallaTixAppInfo.sAuditKey);
			config.put("channel", JallaTixAppInfo.sChannel);
			config.put("appName", JallaTixAppInfo.sAppName);
			config.put("appVersion", JallaTixAppInfo.sAppVersion);
			config.put("packageName", JallaTixAppInfo.sPackageName);
			cb.sendResult(STATUS_OK, config);
		} catch (Exception e) {
			// Any failure sends STATUS_ERROR alone, never a partial config.
			cb.sendStatus(STATUS_ERROR);
		}
	}
}
