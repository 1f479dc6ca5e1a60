package com.jallatix.android;

import android.content.Context;

/**
 * Names the resources the core needs: the core page holding the bridge's script half.
 */
public final class JallaTixResources {

    private static final String CORE_PAGE = "file:///android_asset/cydenia/core.html";

    /**
     * The context is not used; the page is always the one bundled in the app's assets.
     */
    public JallaTixResources(Context context) {
    }

    public String getCorePageUrl() {
        return CORE_PAGE;
    }
}
