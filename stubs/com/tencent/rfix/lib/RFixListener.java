// Stand-in for the patch SDK's RFixListener (the maker's hot-patch SDK, not served): the three
// events its EventDispatcher reports.
package com.tencent.rfix.lib;

import com.tencent.rfix.lib.config.PatchConfig;
import com.tencent.rfix.lib.entity.RFixPatchResult;

public interface RFixListener {
    void onConfig(boolean isSuccess, int code, PatchConfig config);

    void onDownload(boolean isSuccess, int code, PatchConfig config, String path);

    void onInstall(boolean isSuccess, int code, RFixPatchResult patchResult);
}
