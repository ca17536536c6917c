/*
 * Push record: the common prefix, then client IP, client seconds, item name, a fixed product
 * number, manufacturer, device id, sequence and channel. The constructor captures IP, time,
 * manufacturer and device id once, so a reused instance keeps those values across reports.
 */
package com.tencent.calvaza.util.log.osslog.define;

import android.os.Build;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.DeviceId;
import com.tencent.calvaza.util.IPAddressUtil;
import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_PushLog extends OssBaseItem {
    private static final int OSSLOGID = 80000148;

    private static final int mProduct = 13;

    private String mClientIP = "";
    private long mClientTime;
    private String mItemName;
    private String mDevice;
    private String mChannel = "gy";
    private String mDeviceid;
    private int mSeq;

    public OSSLOG_PushLog() {
        // Each captured source must be non-null, because formatStr calls replace on it.
        super(OSSLOGID);
        mClientIP = formatStr(IPAddressUtil.getLocalIpAddress());
        // These seconds are taken at construction, while the prefix seconds are taken at
        // serialization. Both divide millis by 1000, so 9,999 ms gives 9.
        mClientTime = System.currentTimeMillis() / 1000;
        mDevice = formatStr(Build.MANUFACTURER);
        mDeviceid = formatStr(DeviceId.INSTANCE.get(WRApplicationContext.sharedInstance()));
    }

    private String formatStr(String str) {
        return str.replace(',', '_');
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(mClientIP);
        builder.append(",");
        builder.append(mClientTime);
        builder.append(",");
        // The item name is stored as given and appends as "null" when unset; mSeq writes 0 when
        // unset.
        builder.append(mItemName);
        builder.append(",");
        builder.append(mProduct);
        builder.append(",");
        builder.append(mDevice);
        builder.append(",");
        builder.append(mDeviceid);
        builder.append(",");
        builder.append(mSeq);
        builder.append(",");
        builder.append(mChannel);
        return builder;
    }

    public void setChannel(String channel) {
        this.mChannel = formatStr(channel);
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setSeq(int seq) {
        this.mSeq = seq;
    }

}
