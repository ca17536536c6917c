package com.tencent.calvaza.util.log.osslog.base;

/**
 * Common record prefix: log id, epoch seconds at serialization, vid, platform, OS, version.
 * Subclasses add a comma and then their own fields. Built on the main OssBaseItem, so the records
 * of this package are OssLogItems for OsslogCollect and report through its hooks.
 */
public class OssBaseItem extends com.tencent.calvaza.osslog.base.OssBaseItem {
    
    private final int m_ossLogId;
    
    protected OssBaseItem(int ossLogId) {
        super(ossLogId);
        m_ossLogId = ossLogId;
    }
    
    @Override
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
