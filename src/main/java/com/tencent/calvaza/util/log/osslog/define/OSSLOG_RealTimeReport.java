/*
 * Writes a monitoring record for log id 80000186, appending a key, an item name and a value after
 * the base fields.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_RealTimeReport extends OssBaseItem {
    static final int OSSLOGID = 80000186;
    private String m_sMonItemName = "";
    private long m_lMonKey = 0;
    /**
     * This class has no setter for this field, so every record it writes reports the value 1.
     */
    private long m_lMonVal = 1;

    public OSSLOG_RealTimeReport() {
        super(OSSLOGID);
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        // Output order is key, name, value, which is not the order the fields are declared in.
        return super.append(stringBuilder).append(",").append(m_lMonKey).append(",").append(m_sMonItemName).append(",").append(m_lMonVal);
    }

    public void setItemName(String itemName) {
        this.m_sMonItemName = itemName;
    }

    public void setMonKey(long monKey) {
        this.m_lMonKey = monKey;
    }
}
