// Stand-in for the patch SDK's ConfigEvent (the maker's hot-patch SDK, not served): what
// EventDispatcher.notifyConfig hands to the listeners.
package com.tencent.rfix.lib.event;

import com.tencent.rfix.lib.config.PatchConfig;

public class ConfigEvent {
    public final PatchConfig config;

    public ConfigEvent(PatchConfig config) {
        this.config = config;
    }
}
