// Stand-in for the patch SDK's InstallEvent (the maker's hot-patch SDK, not served): what
// EventDispatcher.notifyInstall hands to the listeners.
package com.tencent.rfix.lib.event;

import com.tencent.rfix.lib.entity.RFixPatchResult;

public class InstallEvent {
    public final RFixPatchResult patchResult;

    public InstallEvent(RFixPatchResult patchResult) {
        this.patchResult = patchResult;
    }
}
