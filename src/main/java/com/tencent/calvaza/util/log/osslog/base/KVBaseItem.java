/*
 * Builds one comma-separated key-value stat record and logs it through OssLogItem's report path.
 * The constructor fixes the group id and stat key, and the setters fill the item name and value.
 * append then writes group id, send-time seconds, stat key, vid, value, platform, OS, version and
 * item name, in that order.
 */
package com.tencent.calvaza.util.log.osslog.base;

public class KVBaseItem extends OssLogItem {
    
    private final int m_groupUinLogId;
    private final int m_iStatkey;
    
    protected String m_sItemName;
    
    protected double m_fValue;
    
    public KVBaseItem(int groupUinLogId, int iStatkey) {
        m_groupUinLogId = groupUinLogId;
        m_iStatkey = iStatkey;
        
        m_fValue = 0;
        m_sItemName = "-1";
    }
    
    /**
     * The seconds are read at serialization, so each report call stamps its own time. The value
     * goes through StringBuilder.append(double), so a value of 3 is written as "3.0".
     */
    protected StringBuilder append(StringBuilder builder) {
        builder.append(m_groupUinLogId);
        builder.append(",");
        builder.append(System.currentTimeMillis() / 1000);
        builder.append(",");
        builder.append(m_iStatkey);
        builder.append(",");
        builder.append(m_sVid);
        builder.append(",");
        builder.append(m_fValue);
        builder.append(",");
        builder.append(m_sPlatform);
        builder.append(",");
        builder.append(m_sOS);
        builder.append(",");
        builder.append(m_sVersion);
        builder.append(",");
        builder.append(m_sItemName);
        return builder;
    }
    
    public int report() {
        return super.report();
    }
    
    public void setItemName(String itemName) {
        m_sItemName = itemName.replace(',', '_');
    }
    
    public void setValue(double value) {
        m_fValue = value;
    }
}
