/*
 * Install record: the common prefix, then IMEI, channel id, screen resolution and screen scale.
 * The setters clean their inputs, so a caller can pass the channel id as raw text and the IMEI may
 * be empty.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

import d.c.b.a.m;

public class OSSLOG_AppFirstInstall extends OssBaseItem {
    static final int OSSLOGID = 80000055;

    private String m_sImei;
    private int m_iChannelId;
    private String m_sScreenResolution;

    private double m_fScreenScale;
    
    public OSSLOG_AppFirstInstall() {
        super(OSSLOGID);
        
        m_sImei = "-1";
        m_iChannelId = 0;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sImei);
        builder.append(",");
        builder.append(m_iChannelId);
        builder.append(",");
        builder.append(m_sScreenResolution);
        builder.append(",");
        // Formatted to one decimal place, so a scale of 2.625 becomes "2.6" and an unset scale
        // "0.0". An unset resolution appends as the text "null".
        builder.append(String.format("%.1f",m_fScreenScale));
        return builder;
    }
    
    public void setChannelId(int channelId) {
        m_iChannelId = channelId;
    }

    /**
     * The channel id as text, as the collector passes it; text that is no number keeps 0.
     */
    public void setChannelId(String channelId) {
        // Trimming first lets " 42 " parse as 42; a null argument skips parsing entirely.
        Integer id = channelId == null ? null : com.google.common.primitives.Ints.tryParse(channelId.trim());
        setChannelId(id == null ? 0 : id);
    }
    
    public void setImei(String imei) {
        // When m.a(imei) is true, the IMEI becomes an empty string before comma replacement, so
        // the written field is empty.
        if(m.a(imei)) {
            imei = "";
        }
        m_sImei = imei.replace(',', '_');
    }
    
    public void setScreenResolution(String screenResolution) {
        m_sScreenResolution = screenResolution;
    }
    
    public void setScreenScale(double ScreenScale){
        m_fScreenScale = ScreenScale;
    }
}
