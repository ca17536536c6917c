// Stand-in for the event reporter's TunnelInfo (the maker's SDK, not served): an event channel.
package com.tencent.beacon.upload;

public class TunnelInfo {
    public final String appKey;
    public final String version;
    public final String channel;

    public TunnelInfo(String appKey, String version, String channel) {
        this.appKey = appKey;
        this.version = version;
        this.channel = channel;
    }
}
