// Stand-in for the patch SDK's RFix (the maker's hot-patch SDK, not served): a plain stand-in. There
// is no patch server and this build loads no patch: a config request reports that none is
// configured, and a patch file handed in is reported as not installed. Listeners hear these
// outcomes through the first commit's EventDispatcher.
package com.tencent.rfix.lib;

import com.tencent.rfix.entry.DefaultRFixApplicationLike;
import com.tencent.rfix.lib.entity.RFixPatchResult;
import com.tencent.rfix.lib.event.ConfigEvent;
import com.tencent.rfix.lib.event.EventDispatcher;
import com.tencent.rfix.lib.event.InstallEvent;
import com.tencent.rfix.loader.log.RFixLog;
import com.tencent.rfix.loader.utils.RFixConstants;

import java.io.File;

public final class RFix {
    private static final String TAG = "RFix";
    private static volatile RFix instance;

    private final DefaultRFixApplicationLike applicationLike;
    private final RFixParams params;
    private final EventDispatcher dispatcher = new EventDispatcher();

    private RFix(DefaultRFixApplicationLike applicationLike, RFixParams params) {
        this.applicationLike = applicationLike;
        this.params = params;
    }

    static synchronized void init(DefaultRFixApplicationLike applicationLike, RFixParams params) {
        if (instance == null) {
            instance = new RFix(applicationLike, params);
            RFixLog.i(TAG, "init " + params);
        }
    }

    private static synchronized void destroy() {
        instance = null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static RFix getInstance() {
        RFix rfix = instance;
        if (rfix == null) {
            throw new IllegalStateException("RFix not initialized");
        }
        return rfix;
    }

    public RFixParams getParams() {
        return params;
    }

    public void addListener(RFixListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeListener(RFixListener listener) {
        dispatcher.removeListener(listener);
    }

    public void requestConfig() {
        RFixLog.i(TAG, "requestConfig: no patch server, no patch configured");
        dispatcher.notifyConfig(false, RFixConstants.CODE_NO_CONFIG, new ConfigEvent(null));
    }

    public void onPatchReceived(String patchPath) {
        boolean exists = patchPath != null && new File(patchPath).isFile();
        RFixConstants.PatchResult result = exists
                ? RFixConstants.PatchResult.PATCH_RESULT_NOT_SUPPORTED
                : RFixConstants.PatchResult.PATCH_RESULT_FILE_NOT_EXIST;
        int code = exists ? RFixConstants.CODE_NOT_SUPPORTED : RFixConstants.CODE_FILE_NOT_EXIST;
        RFixLog.w(TAG, "onPatchReceived: " + patchPath + " not installed: " + result);
        dispatcher.notifyInstall(false, code, new InstallEvent(new RFixPatchResult(result, patchPath)));
    }
}
