/*
 * Config record: the common prefix, then a key and an integer value. Commas in the key become
 * underscores, so "a,b" is written as "a_b". Unset fields write "-1" and 0.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_Config extends OssBaseItem {
    
    static final int OSSLOGID = 80000098;
    
    private String m_sKey;
    private int m_iValue;
    
    public OSSLOG_Config() {
        super(OSSLOGID);
        
        m_sKey = "-1";
        m_iValue = 0;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sKey);
        builder.append(",");
        builder.append(m_iValue);
        return builder;
    }
    
    public void setKey(String key) {
        // A null key throws NullPointerException.
        m_sKey = key.replace(',', '_');
    }
    
    public void setValue(int value) {
        m_iValue = value;
    }
}
