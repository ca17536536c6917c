/*
 * A key-value record formatted as one comma-separated line: group id, Unix seconds at formatting
 * time, stat key, vid, value, platform, OS, version and item name.
 */
package com.tencent.calvaza.osslog.base

class KVBaseItem(private val m_groupUinLogId: Int, private val m_iStatkey: Int) : OssLogItem() {
    /**
     * The defaults "-1" and 0.0 are sent when the setters are not called.
     */
    protected var m_sItemName: String = "-1"
    protected var m_fValue: Double = 0.toDouble()


    override fun append(sb: StringBuilder): StringBuilder {
        sb.append(m_groupUinLogId).append(",")
        sb.append(System.currentTimeMillis() / 1000).append(",")
        sb.append(m_iStatkey).append(",")
        sb.append(m_sVid).append(",")
        sb.append(m_fValue).append(",")
        sb.append(m_sPlatform).append(",")
        sb.append(m_sOS).append(",")
        sb.append(m_sVersion).append(",")
        sb.append(m_sItemName)
        return sb
    }

    override fun simpleAppend(sb: StringBuilder): StringBuilder {
        sb.append(m_iStatkey).append(",")
        sb.append(m_sItemName)
        return sb
    }

    fun setItemName(asItemName: String) {
        // Commas become underscores, so a name such as a,b cannot add an extra field.
        m_sItemName = asItemName.replace(',', '_')
    }

    fun setValue(aValue: Double) {
        m_fValue = aValue
    }
}
