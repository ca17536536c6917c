/*
 * Package record: the common prefix, then an info text and a long type. The type starts as
 * APP_INSTALL_INFO (0), and APP_USE_INFO (1) is the other named value.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_PkgInstall extends OssBaseItem {
    static final int OSSLOGID = 80000233;

    public OSSLOG_PkgInstall() {
        super(OSSLOGID);
        m_sInfo = "";
        m_iType = APP_INSTALL_INFO;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sInfo);
        builder.append(",");
        builder.append(m_iType);
        return builder;
    }

    public void setInfo(String info) {
        // replaceAll takes a regex, but "," has no special meaning in one, so the effect matches
        // replace(',', '_'). A null info throws.
        m_sInfo = info.replaceAll(",", "_");
    }

    public void setType(long iType) {
        this.m_iType = iType;
    }

    public static final long APP_INSTALL_INFO = 0;
    public static final long APP_USE_INFO = 1;
    private long m_iType;

    private String m_sInfo;
}
