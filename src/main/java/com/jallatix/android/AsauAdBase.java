package com.jallatix.android;

import android.content.Context;

import com.cydenia.util.ErrorLogger;

import java.lang.reflect.Method;

abstract class AsauAdBase {

    private AsauClass.DexClass mAdClass = null;
    protected Object mAdInstance = null;
    protected Context mContext = null;

    protected abstract boolean getCanLoad(Context context);

    protected abstract void setCanLoad(Context context, boolean canLoad);

    abstract String getExternalClassPath();

    abstract String getCoreClassPath();

    protected void initAd(Context context, Class<?>[] parameterTypes, Object[] parameterValues) {
        mContext = context;
        initAdClass(context);
        newInstance(context, parameterTypes, parameterValues);
    }

    protected void newInstance(Context context, Class<?>[] parameterTypes, Object[] parameterValues) {
        try {
            mAdInstance = mAdClass.newInstance(parameterTypes, parameterValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initAdClass(Context context) {

        if (JallaTixAppInfo.sAppContext == null) {
            JallaTixManager.getInstance().initJallaTixManager(context, JallaTixAppInfo.sAppKey);
        }
        if (!getCanLoad(context)) {
            try {
                mAdClass = AsauClass.getInstance(context).getCoreClass(getCoreClassPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            mAdClass = AsauClass.getInstance(context).getExternalClass(getExternalClassPath());
        } catch (Exception e1) {
            // external class failed: disable external loading and fall back to the bundled class
            ErrorLogger.logError(AsauAdBase.class, e1.toString());
            setCanLoad(context, false);
            try {
                mAdClass = AsauClass.getInstance(context).getCoreClass(getCoreClassPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected Object getAdInstance() {
        return mAdInstance;
    }

    protected Object invokeMethod(String methodName, Class<?>[] parameterTypes,
                                  Object... objects) {
        try {
            Method method = null;
            // the method may be declared by a superclass of the core class, as the splashes' are
            for (Class<?> cls = mAdInstance.getClass(); method == null; cls = cls.getSuperclass()) {
                try {
                    method = cls.getDeclaredMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException e) {
                    if (cls.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
            method.setAccessible(true);
            return method.invoke(mAdInstance, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
