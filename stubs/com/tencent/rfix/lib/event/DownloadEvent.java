// Stand-in for the patch SDK's DownloadEvent (the maker's hot-patch SDK, not served): what
// EventDispatcher.notifyDownload hands to the listeners.
package com.tencent.rfix.lib.event;

import com.tencent.rfix.lib.config.PatchConfig;

public class DownloadEvent {
    public final PatchConfig config;
    public final String filePath;

    public DownloadEvent(PatchConfig config, String filePath) {
        this.config = config;
        this.filePath = filePath;
    }
}
