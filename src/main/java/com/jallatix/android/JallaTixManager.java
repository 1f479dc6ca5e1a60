package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydenia.util.ErrorLogger;
import com.cydenia.CoreInitializer;

import java.io.File;
import java.lang.reflect.Method;

public final class JallaTixManager {
	
	private boolean mIsInited = false;
	private Context mContext = null;
	private static JallaTixManager ourInstance = new JallaTixManager();
    private static String sPublisherID = "";
    private static String sAuditKey = "";
    
    public static JallaTixManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new JallaTixManager();
        }

        return ourInstance;
    }
    
    private JallaTixManager() {
    }
    
	public final void initJallaTixManager(Context context,String publisherID,String auditKey)
	{
		sPublisherID = JallaTixAppInfo.sAppKey = TextUtils.isEmpty(publisherID)?"":publisherID.trim();
	    sAuditKey = JallaTixAppInfo.sAuditKey = TextUtils.isEmpty(auditKey)?"":auditKey.trim();
	    if(mIsInited){
        	return;
        }
        mIsInited = true;
	    mContext = context.getApplicationContext();
	    JallaTixAppInfo.initJallaTixInfo(mContext);
	    CoreInitializer.init(mContext);
	    loadSdk();
	}

    /**
     * 初始化
     * @param context 当前上下文
     */
    public final void initJallaTixManager(Context context, String publisherID) {
    	sPublisherID = JallaTixAppInfo.sAppKey = TextUtils.isEmpty(publisherID)?"":publisherID.trim();
        if (mIsInited) {
        	return;
        }
        mIsInited = true;
        mContext = context.getApplicationContext();
        JallaTixAppInfo.initJallaTixInfo(mContext);
        CoreInitializer.init(mContext);
        loadSdk();
    }
	
    private void loadSdk()
    {
        ErrorLogger.log(this.getClass(), "loadSdk --3");
        if (AsauLoadConfiguer.getInstance(mContext).canLoad()) {
            ErrorLogger.log(this.getClass(), "loadSdk loadExternaManager --4");
            try {
                loadExternaManager();
                sendSuccessTrack();
            } catch (Exception ex) {
            	ErrorLogger.logException(this.getClass(), "loadSdk loadExternaManager Exception loadCoreManager --5", ex);
            	AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
                JallaTixCoreManager.getInstance().initJallaTixManager(mContext,sPublisherID,sAuditKey);
                sendFailTrack(ex);
            }
        } else {
        	ErrorLogger.log(this.getClass(), "loadSdk loadCoreManager --6");
        	AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
            JallaTixCoreManager.getInstance().initJallaTixManager(mContext,sPublisherID,sAuditKey);
        }
        JallaTixEntryService.getInstance(mContext).setOnResultListener(new JallaTixEntryService.OnResultListener(){

			@Override
			public void onSuccess() {
				ErrorLogger.log(this.getClass(), "EntryService onSuccess --8");
			}

			@Override
			public void onFail() {
				ErrorLogger.log(this.getClass(), "EntryService onFail --9");
			}

			@Override
			public void onNoChange() {
				ErrorLogger.log(this.getClass(), "EntryService onNoChange --20");
			}
        });
        JallaTixEntryService.getInstance(mContext).update();
        ErrorLogger.log(this.getClass(), "EntryService update --7");
    }
    
    public final void loadExternaManager() throws Exception {
        File dexIsExists = new File(JallaTixEntryService.getInstance(mContext).getJarDexPath());
        dexIsExists.delete();
        AsauClass.DexClass classInfo = AsauClass.getNewInstance(mContext).getExternalClass("com.jallatix.android.JallaTixCoreManager");
        Method instanceMethod = classInfo.getDeclaredMethod("getInstance");
        instanceMethod.setAccessible(true);
        Object manager = instanceMethod.invoke(null);
        Method initMethod = classInfo.getDeclaredMethod("initJallaTixManager", new Class[]{Context.class,String.class,String.class});
        initMethod.setAccessible(true);
        initMethod.invoke(manager, mContext,sPublisherID,sAuditKey);
        AsauLoadConfiguer.getInstance(mContext).setAdCanLoad(true);
    }

    private void invokeManagerMethod(Context context,String methodName, Class<?>[] methodParams, Object... methodArgs) {
        AsauClass.DexClass dexClass = null;
        if (AsauLoadConfiguer.getInstance(mContext).canLoad()) {
            try {
                dexClass = AsauClass.getInstance(mContext).getExternalClass("com.jallatix.android.JallaTixCoreManager");
            } catch (Exception e) {
            }
        } else {
            try {
                dexClass = AsauClass.getInstance(context).getCoreClass("com.jallatix.android.JallaTixCoreManager");
            } catch (Exception e) {
            }
        }
        try {
            Method instanceMethod = dexClass.getDeclaredMethod("getInstance");
            instanceMethod.setAccessible(true);
            Object manager = instanceMethod.invoke(null);
            Method trackSysMethod = dexClass.getDeclaredMethod(methodName, methodParams);
            trackSysMethod.setAccessible(true);
            trackSysMethod.invoke(manager, methodArgs);
        } catch (Exception e) {
        }
    }
    
    /**
     * 统计系统事件
     * @param activity 调用此方法的Activity
     */
    public final void trackSystemEvent(Activity activity,String publisherID, int eventID)
    {
    	invokeManagerMethod(activity,"trackSystemEvent", new Class<?>[]{Activity.class,String.class,int.class}, new Object[]{activity,publisherID,eventID});
    }
	
    /**
     * 统计自定义事件
     */
	public final void trackCustomEvent(Activity activity, String publisherID, String name, String data) {
		invokeManagerMethod(activity,"trackCustomEvent", new Class<?>[]{
				Activity.class,
				String.class,
				String.class,
				String.class
				}, new Object[]{
				activity,
				publisherID,
				name,
				data
				});
	}
	
	/**
	 * 获取sdk版本号
	 */
    private String getSdkVersion() {
        if (AsauLoadConfiguer.getInstance(mContext).canLoad()) {
            return JallaTixEntryService.getInstance(mContext).getVersion();
        }
        return JallaTixEnviroment.SDK_Version;
    }
    
    private void sendSuccessTrack() {
        sendFailTrack(null);
    }
	
    private void sendFailTrack(Exception ex) {
    	invokeManagerMethod(mContext,"sendFailTrack",new Class<?>[]{Exception.class},new Object[]{ex});
    }
    
    final void destroy() {
    	invokeManagerMethod(mContext,"destroy",null);
    	mIsInited = false;
        ourInstance = null;
    }
}
