/*
 * Click record: the common prefix, then source, action, data type and data id, all empty until
 * set. The written order differs from the field order, so any new field must be placed by its
 * position in append, not by its declaration.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_NewClickStream extends OssBaseItem {
    private static final int OSSLOGID = 80000411;

    private String m_Action;
    private String m_Data_id;
    private String m_Data_type;
    private String m_Source;

    public OSSLOG_NewClickStream() {
        super(OSSLOGID);

        // Resets the inherited version so "-1" is written until a version is set.
        m_sVersion = "-1";
        m_Action = "";
        m_Source = "";
        m_Data_id = "";
        m_Data_type = "";
    }

    @Override
    protected StringBuilder append(StringBuilder builder) {
        builder =  super.append(builder);
        builder.append(",");
        builder.append(m_Source);
        builder.append(",");
        builder.append(m_Action);
        builder.append(",");
        builder.append(m_Data_type);
        builder.append(",");
        builder.append(m_Data_id);
        return builder;
    }

    public String getM_Action() {
        return m_Action;
    }

    public String getM_Data_id() {
        return m_Data_id;
    }

    public String getM_Data_type() {
        return m_Data_type;
    }

    public String getM_Source() {
        return m_Source;
    }

    /**
     * The setters store text unchanged, so a null value appends as the text "null".
     */
    public void setAction(String action) {
        m_Action = action;
    }

    public void setData_id(String data_id) {
        m_Data_id = data_id;
    }

    /**
     * Returns the same field as getM_Data_type.
     */
    public String getData_type() {
        return m_Data_type;
    }

    public void setData_type(String data_type) {
        m_Data_type = data_type;
    }

    public void setSource(String source) {
        m_Source = source;
    }
}
