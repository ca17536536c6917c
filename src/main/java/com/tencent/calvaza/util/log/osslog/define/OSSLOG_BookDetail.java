/*
 * Book detail record: the common prefix, then the book id and an item name that defaults to
 * "open".
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_BookDetail extends OssBaseItem {
    
    static final int OSSLOGID = 80000151;
    
    private String m_sBookId;
    private String m_sItemName;
    
    public OSSLOG_BookDetail() {
        super(OSSLOGID);
        
        // Resets the inherited version field after the super constructor, so "-1" is written until
        // a version is set.
        m_sVersion = "-1";
        m_sBookId = "-1";
        m_sItemName = "open";
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sBookId);
        builder.append(",");
        builder.append(m_sItemName);
        return builder;
    }

    public void setBookId(String bookId) {
        m_sBookId = bookId.replace(',', '_');
    }
    
    public void setItemName(String itemName) {
        m_sItemName = itemName;
    }
}
