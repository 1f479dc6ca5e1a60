package com.jallatix.android;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class AsauLoadConfiguer {

    private static AsauLoadConfiguer ourInstance;

    private static boolean sCanLoad = true;
    private static boolean sAdCanLoad = false;
    private static boolean sBannerCanLoad = true;
    private static boolean sPosterCanLoad = true;
    private static boolean sNativeCanLoad = true;
    private static boolean sSplashCanLoad = true;

    private static Context sContext;

    public static AsauLoadConfiguer getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AsauLoadConfiguer(context);
        }
        return ourInstance;
    }

    private AsauLoadConfiguer(Context context) {
        sContext = context.getApplicationContext();
    }

    private boolean getASAUSwitch() {
        return JallaTixEntryService.getInstance(sContext).isSwitch();
    }

    private boolean getASAUbannerSwitch() {
        return JallaTixEntryService.getInstance(sContext).isBannerSwitch();
    }

    private boolean getASAUposterSwitch() {
        return JallaTixEntryService.getInstance(sContext).isPosterSwitch();
    }

    private boolean getASAUnativeSwitch() {
        return JallaTixEntryService.getInstance(sContext).isNativeSwitch();
    }

    private boolean getASAUsplashSwitch() {
        return JallaTixEntryService.getInstance(sContext).isSplashSwitch();
    }

    public boolean checkExternalJar() {
        return new File(JallaTixEntryService.getInstance(sContext).getJarPath())
                .exists();
    }

    public boolean checkVersion() {
        String serverVersion = JallaTixEntryService.getInstance(sContext)
                .getVersion();
        String localVersion = JallaTixEnviroment.SDK_Version;
        return JallaTixEntryService.maxVer(serverVersion, localVersion).equals(serverVersion);
    }

    public boolean canLoad() {

        if (checkExternalJar()) {
            Log.e("checkExternalJar", "checkExternalJar=true");
        } else {
            Log.e("checkExternalJar", "checkExternalJar=false");
        }

        if (getASAUSwitch()) {
            Log.e("getASAUSwitch", "getASAUSwitch=true");
        } else {
            Log.e("getASAUSwitch", "getASAUSwitch=false");
        }

        if (checkVersion()) {
            Log.e("checkVersion", "checkVersion=true");
        } else {
            Log.e("checkVersion", "checkVersion=false");
        }

        if (sCanLoad) {
            Log.e("sCanLoad", "sCanLoad=true");
        } else {
            Log.e("sCanLoad", "sCanLoad=false");
        }
        return (checkExternalJar() && getASAUSwitch() && sCanLoad && checkVersion());
    }

    public void setCanLoad(boolean canLoad) {
        sCanLoad = canLoad;
    }

    public void setAdCanLoad(boolean canLoad) {
        sAdCanLoad = canLoad;
    }

    public boolean bannerCanLoad() {

        if (sAdCanLoad) {
            Log.e("sAdCanLoad", "sAdCanLoad=true");
        } else {
            Log.e("sAdCanLoad", "sAdCanLoad=false");
        }

        if (getASAUbannerSwitch()) {
            Log.e("getASAUbannerSwitch", "getASAUbannerSwitch=true");
        } else {
            Log.e("getASAUbannerSwitch", "getASAUbannerSwitch=false");
        }

        if (sBannerCanLoad) {
            Log.e("sBannerCanLoad", "sBannerCanLoad=true");
        } else {
            Log.e("sBannerCanLoad", "sBannerCanLoad=false");
        }
        return (canLoad() && sAdCanLoad && getASAUbannerSwitch() && sBannerCanLoad);
    }

    public void setbannerCanLoad(boolean canLoad) {
        sBannerCanLoad = canLoad;
    }

    public boolean posterCanLoad() {

        if (sAdCanLoad) {
            Log.e("sAdCanLoad", "sAdCanLoad=true");
        } else {
            Log.e("sAdCanLoad", "sAdCanLoad=false");
        }

        if (getASAUposterSwitch()) {
            Log.e("getASAUposterSwitch", "getASAUposterSwitch=true");
        } else {
            Log.e("getASAUposterSwitch", "getASAUposterSwitch=false");
        }

        if (sPosterCanLoad) {
            Log.e("sPosterCanLoad", "sPosterCanLoad=true");
        } else {
            Log.e("sPosterCanLoad", "sPosterCanLoad=false");
        }
        return (canLoad() && sAdCanLoad && getASAUposterSwitch() && sPosterCanLoad);
    }

    public void setposterCanLoad(boolean canLoad) {
        sPosterCanLoad = canLoad;
    }

    public boolean nativeCanLoad() {
        return (canLoad() && sAdCanLoad && getASAUnativeSwitch() && sNativeCanLoad);
    }

    public void setnativeCanLoad(boolean canLoad) {
        sNativeCanLoad = canLoad;
    }

    public boolean splashCanLoad() {
        return (canLoad() && sAdCanLoad && getASAUsplashSwitch() && sSplashCanLoad);
    }

    public void setsplashCanLoad(boolean canLoad) {
        sSplashCanLoad = canLoad;
    }
}
