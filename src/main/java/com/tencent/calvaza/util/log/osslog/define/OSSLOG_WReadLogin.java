/*
 * Appends an item name and then an IMEI after the base fields for log id 80000058.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_WReadLogin extends OssBaseItem {
    static final int OSSLOGID = 80000058;
    private String m_iImei = "-1";
    private String m_iItemName = "-1";

    public OSSLOG_WReadLogin() {
        super(OSSLOGID);
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        // Both fields default to "-1" and are written in the order item name, IMEI. Neither setter
        // replaces commas.
        return super.append(stringBuilder).append(",").append(m_iItemName).append(",").append(m_iImei);
    }

    public void setImei(String imei) {
        this.m_iImei = imei;
    }

    public void setItemName(String itemName) {
        this.m_iItemName = itemName;
    }
}
