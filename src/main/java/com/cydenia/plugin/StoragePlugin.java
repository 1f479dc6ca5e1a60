/*
 * Persists string key/value pairs for the bridge as one JSON object in a file under the app's
 * files directory. setValueWithKey merges the entries of a JSON object into the stored object, and
 * getValueWithKey returns the requested keys from it. init must run first, because it sets
 * storageFile, which both helpers use. Every save reads, merges and rewrites the whole stored
 * object.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.FileUtils;

public class StoragePlugin extends BasePlugin {
	// Key/value pairs are kept as one JSON object in this file in the app's private files folder
	private File storageFile;

	@Override
	public void init(Context context) {
		super.init(context);
		storageFile = new File(context.getFilesDir(), "system.rc");
	}

	@Override
	public void execute(String action, String data,
			CydeNiaCallbackContext callbackContext) {
		try {
			if ("setValueWithKey".equals(action)) {
				JSONObject jsonObject = new JSONObject(data);

				ArrayList<String> keyList = new ArrayList<String>(4);
				ArrayList<String> valueList = new ArrayList<String>(4);

				Iterator<?> it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					// optString stores every value in its string form; for example, 5 is stored as
					// "5", and nested objects become their JSON text.
					String value = jsonObject.optString(key);

					keyList.add(key);
					valueList.add(value);
				}
				// The two lists are kept in step, so keyList index i pairs with valueList index i.
				saveValues(keyList, valueList);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("getValueWithKey".equals(action)) {
				JSONArray jsonArray = new JSONArray(data);

				ArrayList<String> keyList = new ArrayList<String>(
						jsonArray.length());
				for (int i = 0, size = jsonArray.length(); i < size; i++) {
					keyList.add(jsonArray.getString(i));
				}
				JSONObject jsonResult = loadValues(keyList);
				callbackContext.sendResult(STATUS_OK, jsonResult);
			} else {
				callbackContext.sendStatus(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			callbackContext.sendStatus(STATUS_ERROR);
		}
	}

	private void saveValues(ArrayList<String> keyList, ArrayList<String> valueList)
			throws IOException, JSONException {
		JSONObject jsonObj = null;
		String content = null;

		// A missing file, an empty file or unparsable content each start from an empty object, so
		// unreadable old content is replaced on this write.
		if (storageFile.exists()
				&& !TextUtils.isEmpty(content = FileUtils.readFile(storageFile))) {
			try {
				jsonObj = new JSONObject(content);
			} catch (JSONException e) {
				jsonObj = null;
			}
		}
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		int size = keyList.size();
		for (int i = 0; i < size; i++) {
			String key = keyList.get(i);
			String value = valueList.get(i);
			// put overwrites an existing key, so the new value wins, while keys not named in this
			// call are kept.
			jsonObj.put(key, value);
		}
		// The whole merged object is serialized and written, not just the changed keys.
		FileUtils.writeFile(storageFile, jsonObj.toString(), false);
	}

	private JSONObject loadValues(ArrayList<String> keyList) throws IOException,
			JSONException {
		JSONObject jsonObj = new JSONObject();
		String content = null;

		// Unlike saveValues, unparsable content here throws JSONException and gives STATUS_ERROR,
		// and empty content returns an empty object.
		if (!TextUtils.isEmpty(content = FileUtils.readFile(storageFile))) {
			JSONObject jsonTemp = new JSONObject(content);

			for (String key : keyList) {
				// opt returns null for an unknown key, and putting null drops the key, so keys
				// that are not stored are left out of the result.
				jsonObj.put(key, jsonTemp.opt(key));
			}
		}
		return jsonObj;
	}
}
