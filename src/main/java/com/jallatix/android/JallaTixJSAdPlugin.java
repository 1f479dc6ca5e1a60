package com.jallatix.android;

import android.content.Context;
import android.util.Base64;

import com.cydenia.http.HttpRequestUtil;
import com.cydenia.util.NoticeCenter;
import com.cydenia.util.Rc4Util;
import com.cydenia.PriorityTaskExecutor;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.BasePlugin;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Script bridge. Each action parses its args, then either submits a request or posts an AdvItem to
 * NoticeCenter keyed by slot id. Any parse error ends in STATUS_ERROR, and an unknown action gets
 * STATUS_INVALID_ACTION.
 */
public class JallaTixJSAdPlugin extends BasePlugin {
	
	@Override
	public void init(Context ctx) {
		super.init(ctx);
	}
	
	@Override
	public void execute(String action, String args, final CydeNiaCallbackContext cb) {
		try{
			if ("sendAdvRequest".equals(action)) {
				JSONObject params = new JSONObject(args);
				
				// The request answers through cb itself. Only responseHeaders and charset may be
				// omitted.
				JallaTixAdvRequest httpTask = new JallaTixAdvRequest(cb,
								params.getString("slotId"),
								params.getString("url"), 
								params.getJSONObject("head"), 
								params.getString("data"), 
								params.getInt("priorityLevel"), 
								params.getBoolean("isNeedResponse"), 
								params.getInt("timeOut"), 
								HttpRequestUtil.getResponseHeader(params.optJSONArray("responseHeaders")),
								params.optString("charset", "UTF-8"));
				
				PriorityTaskExecutor.getInstance().submit(httpTask);
				return;
			}
			if("sendResQueue".equals(action)){
				JSONArray params = new JSONArray(args); 
				final String resResult = params.getString(0);
				JSONObject resObj = params.getJSONObject(1);
				JallaTixResQueue rq = new JallaTixResQueue(cb, resResult,resObj);
				rq.start();
				return;
			}
			//广告事件通知
			if ("eventTrigger".equals(action)) {
				JSONArray params = new JSONArray(args);
				JallaTixEnviroment.AdvItem aItem = new JallaTixEnviroment.AdvItem();
				// The extra JSON object is read only when exactly four elements arrive. Otherwise
				// mJsonData stays null and anything past the third element is ignored.
				if(params.length() == 4){
					aItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
					aItem.mSlotId = params.getString(0);
					aItem.mData = params.getInt(1);
					aItem.mMessage = params.optString(2);
					aItem.mJsonData = params.optJSONObject(3);
					aItem.mCallback = cb;
				}else{
					aItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
					aItem.mSlotId = params.getString(0);
					aItem.mData = params.getInt(1);
					aItem.mMessage = params.optString(2);
					aItem.mCallback = cb;
				}
				NoticeCenter.getInstance().post(aItem.mSlotId, aItem);
				// STATUS_OK means the item was posted, not that a listener handled it.
				cb.sendStatus(STATUS_OK);
				return;
			}
			if("ParsePIDToken".equals(action)){
				JSONObject params = new JSONObject(args);
				String encryTxt = params.getString("value");
				String pid = params.getString("key");
				// Layout: the first byte is an XOR mask for every later byte and is itself kept
				// unmasked. Input that decodes to fewer than three bytes throws and ends in
				// STATUS_ERROR.
				byte[] arrText = Base64.decode(encryTxt, Base64.DEFAULT);
				byte[] output = new byte[arrText.length];
				byte key = arrText[0];
				output[0] = arrText[0];
				for(int i = 1; i < arrText.length; i++){
					output[i] = (byte) (arrText[i] ^ key);
				}
				// The first three bytes, mask byte included, pass through untouched. Only the rest
				// goes through RC4.
				byte[] text = new byte[output.length - 3];
				for(int i = 0; i < text.length; i++){
					text[i] = output[i + 3];
				}
				// The RC4 key is pid encoded in the platform default charset.
				text = Rc4Util.crypt(pid.getBytes(), text);
				byte[] result = new byte[text.length + 3];
				for(int i = 0; i < 3; i++){
					result[i]  = output[i];
				}
				for(int i = 0; i < text.length; i++){
					result[i+ 3] = text[i];
				}
				JSONArray arr = new JSONArray();
				// Bytes are returned as unsigned ints from 0 to 255, since JSON has no byte type.
				for(byte temp: result){
					int n = temp & 0xff;
					arr.put(n);
				}
				cb.sendResult(STATUS_OK, arr);
				return;
			}
			if("noticeAdContent".equals(action)){
				JSONArray params = new JSONArray(args);
				String slotId = params.getString(0);
				Object data = params.get(1);
				JallaTixEnviroment.AdvItem aItem = new JallaTixEnviroment.AdvItem();
				aItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_CONTENT;
				aItem.mSlotId = slotId;
				aItem.mData = data;
				aItem.mCallback = cb;
				NoticeCenter.getInstance().post(aItem.mSlotId, aItem);
				cb.sendStatus(STATUS_OK);
				return ;
			}
			//广告绑定通知
			if ("bindAdView".equals(action)) {
				JSONArray params = new JSONArray(args);
				JallaTixEnviroment.AdvItem aItem = new JallaTixEnviroment.AdvItem();
				aItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_BIND;
				aItem.mSlotId = params.getString(0);
				aItem.mData = params.getString(1);
				aItem.mCallback = cb;
				NoticeCenter.getInstance().post(aItem.mSlotId, aItem);
				cb.sendStatus(STATUS_OK);
				return;
			}
			
			if ("noticeSDK".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				JallaTixEnviroment.AdvItem aItem = new JallaTixEnviroment.AdvItem();
				aItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
				// The slot id sits inside "params", but the whole object goes out as mJsonData.
				aItem.mSlotId = jsonObject.getJSONObject("params").getString("slotId");
				aItem.mJsonData = jsonObject;
				aItem.mCallback = cb;
				NoticeCenter.getInstance().post(aItem.mSlotId, aItem);
				cb.sendStatus(STATUS_OK);
				return;
			}
			
			cb.sendStatus(STATUS_INVALID_ACTION);
		}catch(Exception e){
			cb.sendStatus(STATUS_ERROR);
		}
	}
}
