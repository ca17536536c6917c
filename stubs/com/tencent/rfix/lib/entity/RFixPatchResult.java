// Stand-in for the patch SDK's RFixPatchResult (the maker's hot-patch SDK, not served): outcome of
// installing one patch file.
package com.tencent.rfix.lib.entity;

import com.tencent.rfix.loader.utils.RFixConstants;

public class RFixPatchResult {
    public final RFixConstants.PatchResult result;
    public final String patchPath;

    public RFixPatchResult(RFixConstants.PatchResult result, String patchPath) {
        this.result = result;
        this.patchPath = patchPath;
    }

    @Override
    public String toString() {
        return "RFixPatchResult{result=" + result + ", patchPath=" + patchPath + "}";
    }
}
