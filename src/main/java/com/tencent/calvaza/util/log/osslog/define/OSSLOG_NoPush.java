/*
 * No-push record: the common prefix, then the source of the gap and an hour value defaulting to
 * -1. Commas in the source are turned into underscores at serialization.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_NoPush extends OssBaseItem {
    private static final int OSSLOGID = 80000469;
    private String mGapFrom = "";
    private int mNoPushHour = -1;

    public OSSLOG_NoPush() {
        super(OSSLOGID);
    }

    private String formatStr(String str) {
        return str.replace(',', '_');
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(formatStr(mGapFrom));
        builder.append(",");
        builder.append(mNoPushHour);

        return builder;
    }

    public void setGapFrom(String source) {
        // The source is stored raw; a null source throws only when append calls formatStr.
        this.mGapFrom = source;
    }

    public void setNoPushHour(int hour) {
        this.mNoPushHour = hour;
    }

}
