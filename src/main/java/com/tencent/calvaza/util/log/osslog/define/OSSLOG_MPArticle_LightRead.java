/*
 * Article read record: the common prefix, then article id, stay time, type and URL, defaulting to
 * empty strings and zeros.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

/**
 * Osslog：阅读公众号单篇文章
 *
 */
public class OSSLOG_MPArticle_LightRead extends OssBaseItem {

    static final int OSSLOGID = 80000362;

    private String m_bookId;
    private double m_staytime;
    private int m_type;
    private String m_url;

    public OSSLOG_MPArticle_LightRead() {
        super(OSSLOGID);
        m_bookId = "";
        m_type = 0;
        m_staytime = 0;
        m_url = "";
    }

    @Override
    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_bookId);
        builder.append(",");
        // Written by StringBuilder.append(double), so 12.5 stays "12.5" and the default 0 becomes
        // "0.0".
        builder.append(m_staytime);
        builder.append(",");
        builder.append(m_type);
        builder.append(",");
        builder.append(m_url);
        return builder;
    }

    /**
     * The setters store their arguments unchanged, so a null id or URL appends as the text "null".
     */
    public void setBookId(String m_bookId) {
        this.m_bookId = m_bookId;
    }

    public void setStaytime(double m_staytime) {
        this.m_staytime = m_staytime;
    }

    public void setType(int m_type) {
        this.m_type = m_type;
    }

    public void setUrl(String m_url) {
        this.m_url = m_url;
    }
}
