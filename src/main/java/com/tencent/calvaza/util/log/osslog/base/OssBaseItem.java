package com.tencent.calvaza.util.log.osslog.base;

/**
 * Common record prefix: log id, epoch seconds at serialization, vid, platform, OS, version.
 * Subclasses add a comma and then their own fields.
 */
public class OssBaseItem extends OssLogItem{
    
    private final int m_ossLogId;
    
    protected OssBaseItem(int ossLogId) {
        m_ossLogId = ossLogId;
    }
    
    protected StringBuilder append(StringBuilder builder) {
        builder.append(m_ossLogId);
        builder.append(",");
        builder.append(System.currentTimeMillis() / 1000);
        builder.append(",");
        builder.append(m_sVid);
        builder.append(",");
        builder.append(m_sPlatform);
        builder.append(",");
        builder.append(m_sOS);
        builder.append(",");
        builder.append(m_sVersion);
        return builder;
    }
}
