/*
 * Appends a device id and then a channel id after the base fields for log id 80000073.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_WReadLoginPage extends OssBaseItem {
    static final int OSSLOGID = 80000073;
    private int m_iChannelId = 0;
    private String m_sDeviceId = "-1";

    public OSSLOG_WReadLoginPage() {
        super(OSSLOGID);
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        return super.append(stringBuilder).append(",").append(m_sDeviceId).append(",").append(m_iChannelId);
    }

    public void setChannelId(int channelId) {
        this.m_iChannelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        // Commas become underscores so the id stays one column. A null id throws
        // NullPointerException here.
        this.m_sDeviceId = deviceId.replace(',', '_');
    }
}
