/*
 * Connection record: the common prefix, then a long token that is 0 until set. setToken returns
 * this, so a caller can set the token and report in one chain.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_GapConnect extends OssBaseItem {
    static final int OSSLOGID = 80000254;

    public OSSLOG_GapConnect() {
        super(OSSLOGID);
        m_iToken = 0;
    }

    protected StringBuilder append(StringBuilder builder) {
        super.append(builder);
        builder.append(",");
        builder.append(m_iToken);
        return builder;
    }

    public OSSLOG_GapConnect setToken(long iToken) {
        this.m_iToken = iToken;
        return this;
    }

    private long m_iToken;
}
