/*
 * Turns named actions from web pages into native Android work. It creates, opens, styles and
 * releases web views through WebViewManager, and it starts mail, SMS, dialer, browser and other
 * apps. It also reads and writes contacts, captures the screen or a camera overlay, records audio,
 * vibrates, plays sounds and shows messages. execute reads args as a JSON object or a JSON array,
 * depending on the action, and picks a Context with resolveContext. It then does the work and
 * answers through the callback context, and any exception ends as STATUS_ERROR. Camera capture
 * takes two calls: captureImageRequest registers an overlay in ViewRegistry, and captureImage
 * later captures or cancels it, with releaseWebView tearing it down.
 */
package com.cydenia.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydenia.AppInfo;
import com.cydenia.AudioRecorder;
import com.cydenia.CameraActivity;
import com.cydenia.CaptureOverlay;
import com.cydenia.CoreInitializer;
import com.cydenia.MSageWebView;
import com.cydenia.MSageWebView.MSageWebViewController;
import com.cydenia.ViewRegistry;
import com.cydenia.WebViewManager;
import com.cydenia.callback.ProcessCallback;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.NoticeCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView管理类
 */
public class WebViewPlugin extends BasePlugin {
	/**
	 * Shared by every playSound call. It is created in init, released and set to null in destroy,
	 * and created again by playSound if it is null.
	 */
	private MediaPlayer player;
	/**
	 * Wall-clock milliseconds when the last accepted captureAudio began. The starting value of -1
	 * lets the first request pass the interval check, because the difference is then larger than
	 * the starting interval of 0.
	 */
	private long lastRecordTime = -1;
	/**
	 * Length taken from the last accepted captureAudio request. It is compared with elapsed
	 * milliseconds, so a new recording is refused until that much time has passed since
	 * lastRecordTime.
	 */
	private int recordInterval = 0;

	@Override
	public void init(Context context) {
		super.init(context);
		// Created here so that the first playSound already has a player to reuse.
		player = new MediaPlayer();
	}
	
	@Override
	public boolean isExecuteInMainThread() {
		// Marks every action as needing the main thread, where the view, dialog and toast work
		// below must run.
		return true;
	}

	/**
	 * 执行插件动作
	 */
	@Override
	public void execute(String action, String args,
			CydeNiaCallbackContext callbackContext) {
		
		// One try covers every branch. A missing JSON key, a wrong type, a failed cast or a failed
		// system call all end in the single catch below as STATUS_ERROR.
		try {
			// Expects an object with webViewId, mode and optional style keys. A duplicate id is
			// refused before anything is created, so the existing web view stays untouched.
			if ("createWebView".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				if (WebViewManager.exists(jsonObject.getString("webViewId"))) { // 如果已存在此webViewId的WebView，返回默认错误
					callbackContext.sendStatus(STATUS_INSTANTIATION_ERROR);
					return;
				}
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				// 设置WebView属性等
				MSageWebViewController controller = WebViewManager.createWebView(jsonObject.getString("webViewId"), jsonObject.getInt("mode"));
				// Style keys come from the same object, so frame, background, toolbar and the
				// other keys can be set when the web view is created.
				applyWebViewStyle(controller, jsonObject);
				// Mode 0 opens the web view at once. Any other mode only creates it, and a later
				// openWebView call shows it.
				if (jsonObject.getInt("mode") == 0) { // mode为0时，直接打开WebView
						controller.open(context);
					}
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openWebView".equals(action)) { // mode为1时，此时调用openWebView
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				// Opens a web view that was created earlier, using the context registered for that
				// id or else the caller's context.
				WebViewManager.openWebView(context, jsonObject.getString("webViewId"));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("closeWebView".equals(action)) { // 关闭WebView
				// closeWebView and removeWebView both take a JSON array whose first element is the
				// web view id.
				JSONArray jsonArray = new JSONArray(args);
				WebViewManager.closeWebView(jsonArray.getString(0));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("removeWebView".equals(action)) { // 释放WebView
				JSONArray jsonArray = new JSONArray(args);
				WebViewManager.removeWebView(jsonArray.getString(0));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("existWebView".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				// Answers with a Boolean result rather than a bare status, even when the id is
				// unknown.
				callbackContext.sendResult(STATUS_OK, Boolean.valueOf(WebViewManager.exists(jsonArray.getString(0))));
			} else if ("loadWebView".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				// A null controller means no web view has this id, and the branch answers
				// STATUS_FAIL.
				MSageWebViewController webViewController = WebViewManager.getController(jsonObject.getString("webViewId"));
				if (webViewController != null) { // WebView存在时加载url
					// optBoolean gives false when the key is absent, so the default is a single
					// immediate answer.
					boolean isLoadedCallback = jsonObject.optBoolean("loadedCallback");
					// The controller gets the callback before loadUrl, so it already holds the
					// callback when loading begins.
					webViewController.setLoadedCallback(isLoadedCallback, callbackContext);
					webViewController.loadUrl(jsonObject.getString("url"));
					if (isLoadedCallback) {
						// 保持回调，以便加载完成后再次返回
						callbackContext.sendStatusKeepingCallback(STATUS_OK, true);
					} else {
						callbackContext.sendStatus(STATUS_OK);
					}
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("notice".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				MSageWebView webView = WebViewManager.getWebView(jsonObject.getString("webViewId"));
				if (webView != null) {
					// The message runs as script inside the target web view through a javascript:
					// URL. For example, a message of show() loads javascript:show().
					webView.loadUrl("javascript:" + jsonObject.getString("message"));
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("sendNotice".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				// Args are [noticeName, payloadObject]. The second element must be a JSON object,
				// or the call ends in STATUS_ERROR.
				NoticeCenter.getInstance().postNotice(jsonArray.getString(0), jsonArray.getJSONObject(1));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("setWebViewStyle".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				MSageWebViewController controller = WebViewManager.getController(jsonObject.getString("webViewId"));
				if (controller != null) {
					jsonObject.remove("mode");
					// Only keys present in the object are applied, except rotateMode. rotateMode
					// is read with optInt, so a style update without it sets the rotate mode back
					// to 0.
					applyWebViewStyle(controller, jsonObject);
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("openMail".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				// receivers, cc and bcc must all be present as arrays, even if empty, because
				// getJSONArray throws when a key is missing. The new-task flag lets startActivity
				// work from a context that is not an Activity.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("message/rfc822");
				// 收件人
				intent.putExtra(Intent.EXTRA_EMAIL, toStringArray(jsonObject.getJSONArray("receivers")));
				// 抄送人
				intent.putExtra(Intent.EXTRA_CC, toStringArray(jsonObject.getJSONArray("cc")));
				// 密送人
				intent.putExtra(Intent.EXTRA_BCC, toStringArray(jsonObject.getJSONArray("bcc")));
				// 邮件主题
				intent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("subject"));
				// 内容
				intent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("content"));
				context.startActivity(intent);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openSMS".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				// sendSms builds the smsto: address and starts the SMS app. The status is sent
				// only after startActivity returns without error.
				sendSms(context, jsonObject);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("call".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				String phoneNumber = jsonObject.getString("telNumber");
				Intent intent;
				// The permission is checked against this app's own package. If it is granted,
				// ACTION_CALL dials at once; if not, ACTION_DIAL only opens the dialer with the
				// number filled in.
				if (context.getPackageManager().checkPermission(
						"android.permission.CALL_PHONE", AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					intent = new Intent(Intent.ACTION_CALL); // 直接拨打
				} else {
					intent = new Intent(Intent.ACTION_DIAL); // 跳转到拨号界面
				}
				// The number is used exactly as given; for example, telNumber 12345 becomes
				// tel:12345.
				Uri uri = Uri.parse("tel:" + phoneNumber);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				context.startActivity(intent);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openApp".equals(action)) {
				// Args are [packageName, webViewId]. getLaunchIntentForPackage returns null for a
				// package with no launch activity, and in that case the next line throws and the
				// catch reports STATUS_ERROR.
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				String packageName = jsonArray.getString(0);
				// 获取该应用的启动Intent并启动
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openInBrowser".equals(action)) {
				// 使用外部默认浏览器打开
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				String url = jsonArray.getString(0);
				Uri uri = Uri.parse(url.contains("http://") || url.contains("https://") ? url : "http://" + url);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				// 将内置浏览器指定为目标浏览器
				intent.setComponent(new ComponentName("com.android.browser",
						"com.android.browser.BrowserActivity"));
				// First tries the stock browser component. If that activity is absent, the
				// component is cleared so the system can pick any VIEW handler, and a second
				// failure goes to the outer catch.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 去掉已经定义的目标浏览器，再搜索一次
					intent.setComponent(null);
					context.startActivity(intent);
				}
				callbackContext.sendStatus(STATUS_OK);
			} else if ("screenCapture".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				// 使用截屏获取图片
				View decorView = ((Activity) context).getWindow().getDecorView();
				// The drawing cache gives a bitmap of the whole decor view, which the frame then
				// crops.
				decorView.setDrawingCacheEnabled(true);
				decorView.buildDrawingCache();
				Bitmap bitmap = decorView.getDrawingCache();
				JSONObject frameObject = jsonObject.getJSONObject("frame");
				// The crop must lie inside the cached bitmap, or createBitmap throws. For example,
				// left 0, top 100, width 300 and height 200 copy columns 0 to 299 of rows 100 to
				// 299.
				bitmap = Bitmap.createBitmap(bitmap, frameObject.getInt("left"),
						frameObject.getInt("top"), frameObject.getInt("width"),
						frameObject.getInt("height"));
				boolean isSaved = false;
				// 处理指定路径
				String localPath = jsonObject.getString("localPath");
				if (!TextUtils.isEmpty(localPath)) {
					// 保存至本地
					FileOutputStream fos = new FileOutputStream(localPath);
					// PNG is lossless, so the quality value of 80 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
					// 关闭输出流
					CallbackUtils.close(fos);
					isSaved = true;
					// The media scanner broadcast makes the new file show up in gallery apps.
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(localPath))));
					// 销毁视图的Cache
					decorView.destroyDrawingCache();
				} else {
					// 保存到Gallery，返回为保存地址
					String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
							bitmap, null, null);
					Uri path = Uri.parse(url);
					if (!TextUtils.isEmpty(path.toString())) {
						Cursor cursor = context.getContentResolver()
								.query(path, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							localPath = cursor.getString(cursor.getColumnIndex(
									MediaStore.Images.Media.DATA));
						}
						// 关闭Cursor
						CallbackUtils.close(cursor);
						// 使用Broadcast刷新
						context.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(localPath))));
						isSaved = true;
					}
					// 销毁视图的Cache
					decorView.destroyDrawingCache();
				}
				// 文件保存成功与否
				if (isSaved) {
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("getAddressBook".equals(action)) {
				// 读取通讯录
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				PackageManager pm = context.getPackageManager(); // 读取权限
				// Contacts are read only when READ_CONTACTS is granted to this package; otherwise
				// the answer is STATUS_FAIL with no data.
				if (pm.checkPermission("android.permission.READ_CONTACTS", AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					callbackContext.sendResult(STATUS_OK, readContacts(context));
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("writeToAddressBook".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				PackageManager pm = context.getPackageManager(); // 读取权限
				if (pm.checkPermission("android.permission.WRITE_CONTACTS", AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					// Args are [contactsArray, webViewId]. Each element needs name and phoneNumber
					// keys.
					writeContacts(context, jsonArray.getJSONArray(0));
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("openCamera".equals(action)) {
				// 直接调用相机，无预览
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				// No status is sent here, because CameraActivity receives the callback as an extra
				// and answers the caller itself.
				Intent intent = new Intent(context, CameraActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation_type", "capture_picture");
				intent.putExtra("callback", callbackContext);
				intent.putExtra("photo_path", jsonArray.getString(0));
				context.startActivity(intent);
			} else if ("captureImageRequest".equals(action)) {
				// 使用相机，和captureImage配合使用
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				PackageManager pm = context.getPackageManager();
				// Without CAMERA permission nothing is created and the answer is STATUS_FAIL.
				if (pm.checkPermission("android.permission.CAMERA", AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					String webViewId = jsonObject.getString("webViewId");
					JSONObject frame = jsonObject.getJSONObject("frame");
					int top = frame.getInt("top"), left = frame.getInt("left");
					int width = frame.getInt("width"), height = frame.getInt("height");
					int position = jsonObject.getInt("position");
					MSageWebView webView = WebViewManager.getWebView(webViewId);
					// 同一webViewId不能重复添加
					if (ViewRegistry.getOverlay(webViewId) != null) {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
						return;
					}
					// createOverlay also registers the overlay. That is why the unsupported
					// position 1 case must remove it again, so a later request is not refused as a
					// duplicate.
					CaptureOverlay captureOverlay = ViewRegistry.createOverlay(context, webViewId, top, left, width, height);
					// position为1时需要判断是否允许
					if (position == 1) {
						if (!CaptureOverlay.isAboveSupported()) {
							ViewRegistry.removeOverlay(webViewId);
							callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
							return;
						}
					}
					captureOverlay.setPosition(position);
					// 获取布局设置位置、宽高属性
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
					layoutParams.topMargin = top;
					layoutParams.leftMargin = left;
					// The overlay goes into the web view's parent at index 0, behind the web view.
					// The frame's top and left become its margins.
					ViewGroup parent = (ViewGroup) webView.getParent();
					// 置于WebView下方
					parent.addView(captureOverlay, 0, layoutParams);
					captureOverlay.start();
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("captureImage".equals(action)) {
				// 截图，并对外进行返回
				JSONArray jsonArray = new JSONArray(args);
				// Args are [webViewId, option, savePath]. Option 1 captures, option 2 cancels, and
				// any other value is refused.
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(0));
				int option = jsonArray.getInt(1);
				final String webViewId = jsonArray.getString(0);
				if (option == 1) { // 截图
					CaptureOverlay overlay = ViewRegistry.getOverlay(webViewId);
					// 不存在直接返回非法操作
					if (overlay != null) {
						overlay.setSavePath(jsonArray.getString(2));
						overlay.capture();
						// When the capture finishes, the overlay is released before the result is
						// sent. A new captureImageRequest for the same id is only possible after
						// that release.
						overlay.setCaptureCallback(new CaptureOverlay.CaptureCallback() {
							@Override
							public void onCaptured(boolean isSuccessful) {
								// 截图完成后释放资源
								releaseWebView(webViewId);
								if (isSuccessful) {
									callbackContext.sendStatus(STATUS_OK);
								} else {
									callbackContext.sendStatus(STATUS_ERROR);
								}
							}
						});
					} else {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					}
				} else if (option == 2) { // 取消截屏请求并释放资源
					// 释放资源
					releaseWebView(webViewId);
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("openImagePicker".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(1));
				// 图片选择
				Intent intent = new Intent(context, WebViewManager.activityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation_type", "picker_picture");
				intent.putExtra("callback", callbackContext);
				intent.putExtra("photo_path", jsonArray.getString(0));
				context.startActivity(intent);
			} else if ("captureAudio".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(0));
				PackageManager pm = context.getPackageManager();
				if (pm.checkPermission("android.permission.RECORD_AUDIO", AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					// 语音录制
					if (System.currentTimeMillis() - lastRecordTime > recordInterval) {
						recordInterval = jsonArray.getInt(1);
						lastRecordTime = System.currentTimeMillis();
						new AudioRecorder(recordInterval, jsonArray.getDouble(2), callbackContext).start();
					} else {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					}
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("hasStatusBar".equals(action)) { // 判断是否有StatusBar
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(0));
				// Answers with a Boolean taken from CoreInitializer for the resolved context.
				callbackContext.sendResult(STATUS_OK,
						Boolean.valueOf(CoreInitializer.getInstance().hasStatusBar(context)));
			} else if ("getWebViewFrame".equals(action)) { // 获取WebView frame
				JSONArray jsonArray = new JSONArray(args);
				MSageWebView webView = WebViewManager.getWebView(jsonArray.getString(0));
				if (webView != null) {
					JSONObject jsonObject = new JSONObject();
					// getLeft and getTop are pixel offsets within the web view's parent, not
					// screen coordinates.
					jsonObject.put("left", webView.getLeft());
					jsonObject.put("top", webView.getTop());
					jsonObject.put("width", webView.getWidth());
					jsonObject.put("height", webView.getHeight());
					callbackContext.sendResult(STATUS_OK, jsonObject);
					return;
				}
				callbackContext.sendStatus(STATUS_FAIL);
			} else if ("setCloseFunction".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				MSageWebViewController controller = WebViewManager.getController(jsonArray.getString(0));
				if (controller != null) {
					// The second argument is stored by the controller as the web view's close
					// handler.
					controller.setCloseFunction(jsonArray.getString(1)); // 设置关闭事件
					callbackContext.sendStatus(STATUS_OK);
					return;
				}
				callbackContext.sendStatus(STATUS_FAIL);
			} else if ("isWebViewVisible".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				callbackContext.sendResult(STATUS_OK,
						Boolean.valueOf(WebViewManager.getWebView(jsonArray.getString(0)).isWebViewVisible()));
			} else if ("deviceVibration".equals(action)) {
				// 设备震动
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), null);
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// The duration is given in seconds and truncated to milliseconds; for example, 0.5
				// becomes 500.
				vibrator.vibrate((long) (jsonArray.getDouble(0) * 1000));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("playSound".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), null);
				// The player is null after destroy, so playSound can still work once the plugin
				// has been torn down.
				if (player == null) { // 如果player为空，重新创建player
					player = new MediaPlayer();
				}
				// Stopping and then resetting returns the player to its idle state, which
				// setDataSource requires. prepare runs synchronously before start.
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.setDataSource(jsonArray.getString(0));
				player.prepare();
				player.start();
				callbackContext.sendStatus(STATUS_OK);
			} else if ("showMsg".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonArray.getString(2));
				String msg = jsonArray.getString(0);
				// Level 2 shows a dialog and level 3 shows a long toast. Any other level only
				// writes the message to the log.
				switch (jsonArray.getInt(1)) {
				case 2: // 对话框
					new AlertDialog.Builder(context).setMessage(msg).show();
					break;
				case 3: // Toast样式
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					break;
				default: // 输出日志
					Log.i("", msg);
				}
				callbackContext.sendStatus(STATUS_OK);
			} else if ("getTitleBarHeight".equals(action)) {
				JSONObject jsonObject = new JSONObject(args);
				Context context = resolveContext(callbackContext.getWebViewId(), jsonObject.getString("webViewId"));
				CoreInitializer initializer = CoreInitializer.getInstance();
				// The content view's top offset minus the status bar height; for example, a top of
				// 120 and a status bar of 48 give 72.
				int statusBarHeight = initializer.getStatusBarHeight(context);
				// 窗口顶部
				int topViewHeight = ((Activity) context).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
				// 标题栏 = 窗口顶部-状态栏
				callbackContext.sendResult(STATUS_OK, Integer.valueOf(topViewHeight - statusBarHeight));
			} else {
				// Unknown action names get STATUS_INVALID_ACTION instead of an error.
				callbackContext.sendStatus(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			// The exception's details are dropped, and the caller sees only STATUS_ERROR.
			callbackContext.sendStatus(STATUS_ERROR);
		}
	}
	
	@Override
	public void destroy() {
		// Stops playback before release, then clears the field so a later playSound builds a new
		// player.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		// 父类销毁
		super.destroy();
	}
	
	/**
	 * Prefers the context registered for the target webViewId and otherwise uses the context of
	 * the caller's web view. vibration and playSound pass null as the target id.
	 */
	private static Context resolveContext(String callerWebViewId, String webViewId) {
		if (WebViewManager.hasContext(webViewId)) {
			// 该webViewId已有对应的Context时直接使用
			return WebViewManager.getContext(webViewId);
		} else {
			// 根据调用方webViewId对应的控制器获取context
			MSageWebViewController controller = WebViewManager.getController(callerWebViewId);
			return controller.getWebView().getContext();
		}
	}
	
	/**
	 * Stops the overlay, detaches it from its parent if it has one, and removes it from
	 * ViewRegistry, in that order. Afterwards a new captureImageRequest for the same id is
	 * accepted.
	 */
	static void releaseWebView(String webViewId) {
		CaptureOverlay co = ViewRegistry.getOverlay(webViewId);
		if (co != null) {
			co.stop();
			if (co.getParent() != null) {
				((ViewGroup) co.getParent()).removeView(co);
			}
			ViewRegistry.removeOverlay(webViewId);
		}
	}
	
	/**
	 * Runs one query for all contact ids, then one query per contact over its data rows. A contact
	 * with no data rows is skipped. Since put overwrites, a contact with several numbers keeps
	 * only the last phone row read.
	 */
	private static JSONArray readContacts(Context context) throws JSONException {
		JSONArray addressBookArray = new JSONArray();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID}, 
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				JSONObject addressBookObject = new JSONObject();
				int id = cursor.getInt(0);
				// Reads the contact's data directory under its contact URI and returns only DATA1
				// and MIMETYPE.
				Cursor subCursor = cr.query(Uri.withAppendedPath(
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
						new String[] { ContactsContract.Contacts.Data.DATA1, ContactsContract.Contacts.Data.MIMETYPE }, 
						null, null, null);
				if (subCursor != null && subCursor.moveToFirst()) {
					int mimeTypeIndex = subCursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);
					int dataIndex = subCursor.getColumnIndex(ContactsContract.Contacts.Data.DATA1);
					do {
						String mimeType = subCursor.getString(mimeTypeIndex);
						// DATA1 holds the display name for name rows and the number for phone
						// rows. Rows of other types are ignored, so a contact may produce an empty
						// object.
						if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
							addressBookObject.put("name", subCursor.getString(dataIndex));
						} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
							addressBookObject.put("phoneNumber", subCursor.getString(dataIndex));
						}
					} while (subCursor.moveToNext());
					addressBookArray.put(addressBookObject);
				}
				CallbackUtils.close(subCursor);
			} while (cursor.moveToNext());
		}
		// 关闭Cursor
		CallbackUtils.close(cursor);
		return addressBookArray;
	}

	/**
	 * Each array element becomes its own batch of three inserts: a raw contact, a name row and a
	 * mobile phone row. Contacts written before a failing element stay written, and the exception
	 * goes up to execute.
	 */
	private static void writeContacts(Context context, JSONArray addressBookArray)
			throws JSONException, RemoteException, OperationApplicationException {
		int count = addressBookArray.length();
		JSONObject object;
		ArrayList<ContentProviderOperation> operations;
		// 内容解析器
		ContentResolver contentResolver = context.getContentResolver();
		for (int i = 0; i < count; i++) {
			if ((object = addressBookArray.getJSONObject(i)) != null) {
				operations = new ArrayList<ContentProviderOperation>();
				// 创建联系人ID
				operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build()
				);
				// 写入姓名
				operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) // 上述加入数组中，索引为0
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, 
							object.getString("name"))  
					.build()   
				); 
				// 写入电话号码
				operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) // 上述加入数组中，索引为0
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, object.getString("phoneNumber"))
		            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)   
		            .build()   
		        ); 
				// withValueBackReference with index 0 fills RAW_CONTACT_ID with the id produced by
				// the first insert in this batch. This is why the raw contact insert must stay
				// first in the list.
				contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
			}
		}
	}
	
	/**
	 * background is [r, g, b, a] with alpha from 0 to 1; for example, [255, 0, 0, 0.5] gives alpha
	 * 127, because 127.5 is truncated. frame and closeBtn are passed in the order top, left,
	 * width, height.
	 */
	private static void applyWebViewStyle(MSageWebViewController webViewController, JSONObject jsonObject) throws JSONException {
		webViewController.setRotateMode(jsonObject.optInt("rotateMode"));
		if (jsonObject.has("background")) {
			JSONArray backgroundArray = jsonObject.getJSONArray("background");
			webViewController.setBackgroundColor(Color.argb((int) (backgroundArray.getDouble(3) * 255),
					backgroundArray.getInt(0),
					backgroundArray.getInt(1),
					backgroundArray.getInt(2)));
		}
		// frame, closeBtn, contentSize
		JSONObject object;
		if (jsonObject.has("frame")) {
			object = jsonObject.getJSONObject("frame");
			webViewController.setFrame(object.getInt("top"), object.getInt("left"),
					object.getInt("width"), object.getInt("height"));
		}
		if (jsonObject.has("contentSize")) {
			object = jsonObject.getJSONObject("contentSize");
			webViewController.setContentSize(object.getInt("width"),
					object.getInt("height"));
		}
		if (jsonObject.has("closeBtn")) {
			object = jsonObject.getJSONObject("closeBtn");
			webViewController.setCloseButtonFrame(object.getInt("top"), object.getInt("left"),
					object.getInt("width"), object.getInt("height"));
		}
		// Toolbar entries are copied as strings in array order.
		if (jsonObject.has("toolBar")) {
			JSONArray array = jsonObject.getJSONArray("toolBar");
			int count = array.length();
			String[] toolBarItems = new String[count];
			for (int i = 0; i < count; i++) {
				toolBarItems[i] = array.getString(i);
			}
			webViewController.setToolBar(toolBarItems);
		}
		if (jsonObject.has("canScroll")) {
			// canScroll is an int, not a boolean, and is passed to the controller unchanged.
			webViewController.setCanScroll(jsonObject.getInt("canScroll"));
		}
		// 是否显示进度条
		if (jsonObject.has("showProgress")) {
			webViewController.setShowProgress(jsonObject.getBoolean("showProgress"));
		}
	}
	
	/**
	 * Returns an empty array for a null or empty JSON array, so intent extras never get null.
	 */
	private static String[] toStringArray(JSONArray jsonArray) throws JSONException {
		String[] stringArray = new String[0];
		if (jsonArray != null && jsonArray.length() > 0) {
			int count = jsonArray.length();
			stringArray = new String[count];
			for (int i = 0; i < count; i++) {
				stringArray[i] = jsonArray.getString(i);
			}
		}
		return stringArray;
	}
	
	/**
	 * Receivers are joined with semicolons after smsto:; for example, ["111", "222"] gives
	 * smsto:111;222.
	 */
	private void sendSms(Context context, JSONObject jsonObject) throws JSONException {
		// 多个接收人使用分号分割
		String[] receivers = toStringArray(jsonObject.getJSONArray("receivers"));
		// 发送短信至接收人
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("smsto:");  
		for (String str : receivers) {
			stringBuilder.append(str).append(";");
		}
		// The trailing semicolon is trimmed only if at least one receiver was added. With no
		// receivers the URI stays smsto:, with no semicolon to remove.
		if (stringBuilder.indexOf(";") > 0) {
			stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
		}
        Uri smsUri = Uri.parse(stringBuilder.toString());  
        Intent intent = new Intent(Intent.ACTION_SENDTO);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(smsUri);  
        // 短信内容
        intent.putExtra("sms_body", jsonObject.getString("content"));  
        // The content goes in the sms_body extra, and the user still confirms sending in the SMS
        // app.
        context.startActivity(intent);
	}

	/**
	 * Releases the capture overlay of a web view and answers the call when the capture has ended.
	 */
	static final class CaptureCompleteCallback implements ProcessCallback {
		/**
		 * The plugin, id and callback are fixed at construction and used once in onComplete.
		 */
		final WebViewPlugin webViewPlugin;
		private final String webViewId;
		private final CydeNiaCallbackContext callbackContext;

		CaptureCompleteCallback(final WebViewPlugin webViewPlugin, final String webViewId, final CydeNiaCallbackContext callbackContext) {
			this.webViewPlugin = webViewPlugin;
			this.webViewId = webViewId;
			this.callbackContext = callbackContext;
		}

		@Override
		public final void onComplete(final boolean success) {
			// Releases the overlay before answering, so the id is free again when the caller gets
			// the result. A true success maps to STATUS_OK and false to STATUS_ERROR.
			this.webViewPlugin.releaseWebView(this.webViewId);
			this.callbackContext.sendStatus(success ? BasePlugin.STATUS_OK : BasePlugin.STATUS_ERROR);
		}
	}
}
