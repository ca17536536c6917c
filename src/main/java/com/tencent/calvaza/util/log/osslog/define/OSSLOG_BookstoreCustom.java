/*
 * Bookstore item record: the common prefix, then type id, position and book id. Each of these is
 * "-1" until set.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_BookstoreCustom extends OssBaseItem {
    static final int OSSLOGID = 80000061;

    private String m_sTypeId;
    private String m_sPosition;
    private String m_sBookId;

    public OSSLOG_BookstoreCustom() {
        super(OSSLOGID);

        m_sTypeId = "-1";
        m_sPosition = "-1";
        m_sBookId = "-1";

    }

    protected StringBuilder append(StringBuilder builder) {
        builder =  super.append(builder);
        builder.append(",");
        builder.append(m_sTypeId);
        builder.append(",");
        builder.append(m_sPosition);
        builder.append(",");
        builder.append(m_sBookId);
        return builder;
    }
    
    /**
     * Each setter here swaps commas for underscores, so "a,b" is written as "a_b" and the field
     * count stays fixed; a null argument throws.
     */
    public void setBookId(String bookId) {
        m_sBookId = bookId.replace(',', '_');
    }

    public void setPosition(String position) {
        m_sPosition = position.replace(',', '_');
    }
    
    public void setTypeId(String typeId) {
        m_sTypeId = typeId.replace(',', '_');
    }
}
