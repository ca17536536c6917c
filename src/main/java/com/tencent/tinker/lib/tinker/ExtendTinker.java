/*
 * Keeps process-wide extension settings in static fields: an enable flag and the class names of a
 * custom diff patcher and dex optimizer. enableExtend logs and replaces all three at once, and the
 * getters return whatever was last set.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

public class ExtendTinker {
    private static final String TAG = "Tinker.ExtendTinker";
    /**
     * Until enableExtend runs, the flag reads false and both class names read null.
     */
    private static boolean extendEnable = false;
    private static String customDiffPatcher;
    private static String customDexOptimizer;

    public static void enableExtend(boolean enable, String diffPatcherClassName, String dexOptimizerClassName) {
        ShareTinkerLog.i(TAG,
                "enableExtend enable=" + enable
                        + " customDiffPatcher=" + diffPatcherClassName
                        + " customDexOptimizer=" + dexOptimizerClassName);
        extendEnable = enable;
        customDiffPatcher = diffPatcherClassName;
        customDexOptimizer = dexOptimizerClassName;
    }

    public static boolean isExtendEnable() {
        return extendEnable;
    }

    public static String getCustomDiffPatcher() {
        return customDiffPatcher;
    }

    public static String getCustomDexOptimizer() {
        return customDexOptimizer;
    }
}
