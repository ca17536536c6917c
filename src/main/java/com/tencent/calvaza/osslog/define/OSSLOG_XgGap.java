/*
 * Defines a log record with a fixed id. Its text is whatever the base item writes, then a comma,
 * the type string, another comma and the x value.
 */
package com.tencent.calvaza.osslog.define;

import com.tencent.calvaza.osslog.base.OssBaseItem;

public class OSSLOG_XgGap extends OssBaseItem {
    static final int OSSLOGID = 80000626;

    private String mType;
    private long pushX;

    public OSSLOG_XgGap(String type, long x) {
        super(OSSLOGID);
        this.mType = type;
        this.pushX = x;
    }

    @Override
    protected StringBuilder append(StringBuilder builder) {
        return super.append(builder).append(",").
                append(mType).append(",").append(pushX);
    }

}
