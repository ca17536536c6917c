/*
 * Appends a book id, a stay time, a type and a review type after the base fields for log id
 * 80000370. When no setter is called, the defaults are "0" for the book id and zeros for the rest.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_Review_LightRead extends OssBaseItem {
    static final int OSSLOGID = 80000370;
    private String m_bookId = "0";
    private int m_reviewtype = 0;
    private double m_staytime = 0.0d;
    private int m_type = 0;

    public OSSLOG_Review_LightRead() {
        super(OSSLOGID);
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        // StringBuilder writes the double in Java's decimal form, so the default appears as 0.0
        // and a stay time of 12.5 as 12.5, never as a bare integer.
        return super.append(stringBuilder).append(",").append(m_bookId).append(",").append(m_staytime).append(",").append(m_type).append(",").append(m_reviewtype);
    }

    public void setBookId(String bookId) {
        this.m_bookId = bookId;
    }

    public void setReviewtype(int reviewtype) {
        this.m_reviewtype = reviewtype;
    }

    public void setStaytime(double staytime) {
        this.m_staytime = staytime;
    }

    public void setType(int type) {
        this.m_type = type;
    }
}
