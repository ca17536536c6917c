/*
 * Book status change record: the common prefix, then the book id and free content, both empty when
 * unset.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_Book_Status_Change extends OssBaseItem {
  
  static final int OSSLOGID = 80000264;
  
  private String m_sBookId = "";
  private String m_sContent = "";
  
  public OSSLOG_Book_Status_Change() {
    super(OSSLOGID);
  }
  
  protected StringBuilder append(StringBuilder builder) {
    // super.append writes into this same builder, so its return value is not needed here.
    super.append(builder);
    builder.append(",");
    builder.append(m_sBookId);
    builder.append(",");
    builder.append(m_sContent);
    return builder;
  }
  
  public void setBookId(String bookId) {
    m_sBookId = bookId;
  }
  
  public void setContent(String content) {
    m_sContent = content;
  }
}
