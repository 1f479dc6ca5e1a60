/*
 * Hosts one ad slot as a frame layout whose content is driven from script-side code through
 * PluginManager and WebViewManager. The three shorter constructors delegate to the full one. It
 * records the slot settings, restores the stored pid if needed, starts the shared core manager and
 * binds a fresh random slot id to the web view manager. sendAdvInfo reports the settings under
 * that id as an "advSlot" notice, destroyAdView sends a "destroyAdv" notice with the same id, and
 * onDestroy detaches the view and frees the slot's web view. The invokeMethod helpers call named
 * methods reflectively and log any failure.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.PluginManager;
import com.cydenia.WebViewManager;
import com.cydenia.util.ErrorLogger;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class JallaTixAdView extends FrameLayout
{

    /**
     * Copied from the constructor and forwarded by sendAdvInfo; only mIntervalTime is converted
     * there, through JallaTixEnviroment.getAdRefreshTime.
     */
    protected int mDisplayType;
    protected int mIntervalTime;
    protected int mAnimeType;
    /**
     * mSlotId is a random UUID made per view and keys this slot in every notice and WebViewManager
     * call, while mSlotToken is the caller's token, sent only as a field inside the slot object.
     */
    protected String mSlotId;
    protected String mSlotToken;

    protected Context mContext;

    /**
     * Orientation codes of the same byte type as mScreenOrientation, which is sent as the
     * "orientation" field.
     */
    static final byte ORIENTATION_NONE = 0;
    public static final byte ORIENTATION_PORTRAIT = 1;
    public static final byte ORIENTATION_LANDSCAPE = 2;

    /**
     * ADVIEW_INVALID doubles as the "no size" value of mAdSize: the constructors without an adSize
     * pass it, and sendAdvInfo then leaves "adSize" out.
     */
    static final int ADVIEW_INVALID = -1;
    static final int ADVIEW_HIDDEN = 0;
    static final int ADVIEW_VISIBLE = 1;

    static final int DISPLAY_TYPE_BANNER = 0;
    static final int DISPLAY_TYPE_FLOAT_WINDOW = 1;
    static final int DISPLAY_TYPE_SPLASH_SCREEN = 2;
    static final int DISPLAY_TYPE_NOTIFICATION = 3;
    static final int DISPLAY_TYPE_POPUP = 4;
    static final int DISPLAY_TYPE_NATIVE = 8;
    static final int DISPLAY_TYPE_PRODUCT_PLACEMENT = 10;

    static final int DOWNLOAD_EVENT = 100;

    protected int mAffiliateId;
    protected int mAffiliateSourceType;
    protected byte mScreenOrientation;
    protected int mAdSize;
    protected boolean mCached;
    protected JallaTixEnviroment.AdvItem mAdvItem;

    protected JallaTixAdView(Context context,
            String slotToken,
            int displayType,
            int refreshInterval,
            int animType,
            int affiliateId,
            int affiliateSourceType,
            byte orientation,
            int adSize)
    {
        // Delegates with cached false and passes adSize through, so passing ADVIEW_INVALID here
        // also drops the size.
        this(context, slotToken, displayType, refreshInterval, animType, affiliateId, affiliateSourceType, orientation, false, adSize);
    }

    protected JallaTixAdView(Context context,
            String slotToken,
            int displayType,
            int refreshInterval,
            int animType,
            int affiliateId,
            int affiliateSourceType,
            byte orientation)
    {
        // Delegates with cached false and adSize ADVIEW_INVALID, so no "adSize" field is sent.
        this(context, slotToken, displayType, refreshInterval, animType, affiliateId, affiliateSourceType, orientation, false, ADVIEW_INVALID);
    }

    protected JallaTixAdView(Context context,
            String slotToken,
            int displayType,
            int refreshInterval,
            int animType,
            int affiliateId,
            int affiliateSourceType,
            byte orientation,
            boolean cached)
    {
        // Same as the full constructor with adSize ADVIEW_INVALID.
        this(context, slotToken, displayType, refreshInterval, animType, affiliateId, affiliateSourceType, orientation, cached, ADVIEW_INVALID);
    }

    protected JallaTixAdView(Context context,
            String slotToken,
            int displayType,
            int refreshInterval,
            int animType,
            int affiliateId,
            int affiliateSourceType,
            byte orientation,
            boolean cached,
            int adSize)
    {
        super(context);
        mContext = context;
        mSlotId = UUID.randomUUID().toString(); // 每个AdView容器分配唯一的token
        mDisplayType = displayType;
        mIntervalTime = refreshInterval;
        mAnimeType = animType;
        mAffiliateId = affiliateId;
        mAffiliateSourceType = affiliateSourceType;
        mScreenOrientation = orientation;
        mCached = cached;
        mAdSize = adSize;
        mSlotToken = slotToken;
        // Must run before initJallaTixAdView, which logs sAppKey; this fills the key from
        // preferences when no pid has been set in this process.
        initPid(context);
        // The core manager's setup runs only once until its destroy, so later views only bind
        // their own slot id; the slot is not reported here but only when sendAdvInfo is called.
        initJallaTixAdView();
    }

    /**
     * Builds an object of the form {slotId: {settings}} and posts it as the "advSlot" notice, with
     * adsMaxCount fixed at 1. The slot object goes into arg last, so if any put throws, the empty
     * catch leaves arg as {} and that empty object is still sent. For example, adSize
     * ADVIEW_INVALID sends no "adSize" key, while adSize 3 sends "adSize":3.
     */
    protected void sendAdvInfo()
    {
        JSONObject slot = new JSONObject();
        final JSONObject arg = new JSONObject();
        try
        {
            slot.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
            slot.put("adanimation", mAnimeType);
            slot.put("displayType", mDisplayType);
            slot.put("slotToken", mSlotToken);
            slot.put("adsMaxCount", 1);
            slot.put("affiliateId", mAffiliateId);
            slot.put("affiliateSourceType", mAffiliateSourceType);
            slot.put("orientation", mScreenOrientation);
            slot.put("cached", mCached);
            if (mAdSize != ADVIEW_INVALID)
            {
                slot.put("adSize", mAdSize);
            }
            arg.put(mSlotId, slot);
        }
        catch (JSONException e)
        {
        }
        PluginManager.getInstance().noticeJs("advSlot", arg);
    }

    protected void sendDestroyAdv()
    {
        PluginManager.getInstance().noticeJs("destroyAdv", mSlotId);
    }

    protected void initJallaTixAdView()
    {
        JallaTixCoreManager.getInstance().initJallaTixManager(mContext);
        WebViewManager.bindSlot(mContext, mSlotId);
        Log.i("JallaTix SDK", "SDK Version " + JallaTixEnviroment.SDK_Version);
        Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.sAppKey);
    }

    /**
     * Detaches from any parent, drops the children, then releases and removes the web view bound
     * to mSlotId; nothing here binds the id again.
     */
    void onDestroy()
    {
        if(getParent() != null)
        {
            ((ViewGroup)getParent()).removeView(this);
        }

        removeAllViews();
        WebViewManager.release(mSlotId);
        WebViewManager.remove(mSlotId);
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Only sends the "destroyAdv" notice with mSlotId; it does not call onDestroy, so the view
     * stays attached until that runs.
     */
    public void destroyAdView()
    {
        sendDestroyAdv();
    }

    /**
     * getDeclaredMethod sees only methods declared on the object's own runtime class, not
     * inherited ones; any failure, such as a missing method or an exception thrown inside it, is
     * logged through ErrorLogger and not rethrown.
     */
    protected void invokeMethod(Object object, String methodName, String args)
    {
        try
        {
            Method m = object.getClass().getDeclaredMethod(methodName, new Class[]
            { String.class });
            m.invoke(object, new Object[]
            { args });
        }
        catch (Exception e)
        {
            ErrorLogger.log(this.getClass(), e);
        }
    }

    /**
     * Same lookup for a method taking two int parameters; the values are boxed for invoke and
     * unboxed to match int.class.
     */
    protected void invokeMethod(Object object, String methodName, int arg0, int arg1)
    {
        try
        {
            Method m = object.getClass().getDeclaredMethod(methodName, new Class[]
            { int.class, int.class });
            m.invoke(object, new Object[]
            { arg0, arg1 });
        }
        catch (Exception e)
        {
            ErrorLogger.log(this.getClass(), e);
        }
    }

    /**
     * Same lookup and error handling for a method with no parameters.
     */
    protected void invokeMethod(Object object, String methodName)
    {
        try
        {
            Method m = object.getClass().getDeclaredMethod(methodName, new Class[]
            {});
            m.invoke(object, new Object[]
            {});
        }
        catch (Exception e)
        {
            ErrorLogger.log(this.getClass(), e);
        }
    }

    /**
     * Reads the pid that initJallaTixManager stores under "pid" in the "JallaTix" preferences;
     * yields "" if none was ever stored.
     */
    private void initPid(Context context)
    {
        // Reads preferences only while sAppKey is still empty, so a pid set earlier in this
        // process by initJallaTixManager takes precedence over the stored one.
        if (TextUtils.isEmpty(JallaTixAppInfo.sAppKey))
        {
            SharedPreferences prefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
            JallaTixAppInfo.sAppKey = prefs.getString("pid", "");
        }
    }
}
