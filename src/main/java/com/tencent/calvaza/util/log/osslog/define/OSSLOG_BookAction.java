/*
 * Book action record: the common prefix, then an integer item name, the book id and an integer
 * source. Any of these not set are written as 0, "-1" and 0.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_BookAction extends OssBaseItem {
    
    static final int OSSLOGID = 80000095;
    
    private int m_iItemName;
    private String m_sBookId;
    private int m_iFrom;
    
    public OSSLOG_BookAction() {
        super(OSSLOGID);
        
        m_iItemName = 0;
        m_sBookId = "-1";
        m_iFrom = 0;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_iItemName);
        builder.append(",");
        builder.append(m_sBookId);
        builder.append(",");
        builder.append(m_iFrom);
        return builder;
    }
    
    public void setBookId(String bookId) {
        // Commas become underscores so the id stays one field; a null id throws
        // NullPointerException.
        m_sBookId = bookId.replace(',', '_');
    }
    
    public void setFrom(int from) {
        m_iFrom = from;
    }
    
    public void setItemName(int itemName) {
        m_iItemName = itemName;
    }
}
