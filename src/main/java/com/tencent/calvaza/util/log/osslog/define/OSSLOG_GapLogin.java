/*
 * Login record: the common prefix, then login time stamp, login source and type. These default to
 * 0, an empty string and -1.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_GapLogin extends OssBaseItem {
    private static final int OSSLOGID = 80000468;
    private long mLoginStamp = 0;
    private String mLoginFrom = "";
    private int mType = -1;

    public OSSLOG_GapLogin() {
        super(OSSLOGID);
    }

    private String formatStr(String str) {
        return str.replace(',', '_');
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(mLoginStamp);
        builder.append(",");
        // Commas are replaced here at serialization, not in the setter, so "a,b" is stored as
        // given but written as "a_b". A null source throws only when append runs.
        builder.append(formatStr(mLoginFrom));
        builder.append(",");
        builder.append(mType);
        return builder;
    }

    public void setLoginFrom(String loginFrom) {
        this.mLoginFrom = loginFrom;
    }

    public void setLoginStamp(long stamp) {
        this.mLoginStamp = stamp;
    }

    public void setType(int type) {
        this.mType = type;
    }

}
