/*
 * Records how a book detail was reached: the common prefix, then book id, origin code, action code
 * and source text. The first three default to "-1", 0 and 0.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_BookDetailSource extends OssBaseItem {
    
    static final int OSSLOGID = 80000099;
    
    private String m_sBookId;
    private int m_iFrom;
    private int m_iAction;
    private String m_sSource;
    
    public OSSLOG_BookDetailSource() {
        super(OSSLOGID);
        
        m_sBookId = "-1";
        m_iFrom = 0;
        m_iAction = 0;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_sBookId);
        builder.append(",");
        builder.append(m_iFrom);
        builder.append(",");
        builder.append(m_iAction);
        builder.append(",");
        // Source has no default, so an unset or null source appends as the text "null".
        builder.append(m_sSource);
        return builder;
    }
    
    public void setAction(int action) {
        m_iAction = action;
    }
    
    public void setBookId(String bookId) {
        m_sBookId = bookId.replace(',', '_');
    }
    
    public void setFrom(int from) {
        m_iFrom = from;
    }
    
    public void setSource(String source) {
        // Null is kept rather than rejected; any other text has its commas turned into
        // underscores.
        m_sSource = (null == source) ? null : source.replace(',', '_');
    }
}
