/*
 * Click record: the common prefix, then an item code and the client time in milliseconds.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_ClickStream extends OssBaseItem {
    static final int OSSLOGID = 80000060;

    private String m_sItemCode;
    private final long m_iClientTimeMS;
    
    public OSSLOG_ClickStream() {
        super(OSSLOGID);
        
        m_sItemCode = "-1";
        // This time is fixed at construction, while the prefix seconds are read when the record is
        // serialized. An item built at 5,000 ms and reported at 9,000 ms writes 9 in the prefix
        // and 5000 here.
        m_iClientTimeMS = System.currentTimeMillis();
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sItemCode);
        builder.append(",");
        builder.append(m_iClientTimeMS);
        return builder;
    }
    
    public void setItemCode(String itemCode) {
        m_sItemCode = itemCode.replace(',', '_');
    }

}
