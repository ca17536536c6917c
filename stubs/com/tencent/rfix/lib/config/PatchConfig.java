// Stand-in for the patch SDK's PatchConfig (the maker's hot-patch SDK, not served): the config of
// one patch as the patch server would deliver it.
package com.tencent.rfix.lib.config;

public class PatchConfig {
    public String patchId;
    public String patchUrl;
    public String patchMd5;

    @Override
    public String toString() {
        return "PatchConfig{patchId=" + patchId + ", patchUrl=" + patchUrl + "}";
    }
}
