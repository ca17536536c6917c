/*
 * Holds shared shadow sizes and alpha values; both sizes are resolved to pixels once, when the
 * class first loads.
 */
package com.tencent.calvaza.util;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.modulecontext.ModuleContext;

public class ShadowTools {

    public final static int SHADOW_ELEVATION = QMUIDisplayHelper.dpToPx(6);

    /**
     * Reads a resource through ModuleContext during class initialization, so the app context must
     * be set before any field here is first used.
     */
    public final static int SHADOW_ELEVATION_BOTTOM_BAR = ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.shadow_bottom_toolbar_size);

    public final static float SHADOW_ALPHA_MIN = 0f;

    public final static float SHADOW_ALPHA_BOTTOM_BAR = 0.9f;

    public final static float SHADOW_ALPHA_MAX = 0.15f;
}
