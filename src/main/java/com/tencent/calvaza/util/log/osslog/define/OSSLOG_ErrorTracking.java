/*
 * Error record: after the common prefix come log version, device id, model, resource path, HTTP
 * status, error code, message, tracking info, type and time, in that order. The string setters
 * turn commas into underscores so the ten fields stay separable, and each throws on null. Unset
 * strings write "-1", unset numbers write 0, and an unset time writes -1.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_ErrorTracking extends OssBaseItem {
    static final int OSSLOGID = 80000086;

    private int m_iLogVersion;
    private String m_sDeviceId;
    private String m_sModel;
    private String m_sResourcePath;
    private int m_iHttpStatus;
    private int m_iErrorCode;
    private String m_sErrorMessage;
    private String m_sTackingInfo;
    private int m_iType;
    private long m_lTime;

    public OSSLOG_ErrorTracking() {
        super(OSSLOGID);

        // Log version starts at 0, not LOG_VERSION, so LOG_VERSION is written only if
        // setLogVersion is called with it.
        m_iLogVersion = 0;
        m_sDeviceId = "-1";
        m_sModel = "-1";
        m_sResourcePath = "-1";
        m_iHttpStatus = 0;
        m_iErrorCode = 0;
        m_sErrorMessage = "-1";
        m_sTackingInfo = "-1";
        m_iType = 0;
        m_lTime = -1;
    }

    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(m_iLogVersion);
        builder.append(",");
        builder.append(m_sDeviceId);
        builder.append(",");
        builder.append(m_sModel);
        builder.append(",");
        builder.append(m_sResourcePath);
        builder.append(",");
        builder.append(m_iHttpStatus);
        builder.append(",");
        builder.append(m_iErrorCode);
        builder.append(",");
        builder.append(m_sErrorMessage);
        builder.append(",");
        builder.append(m_sTackingInfo);
        builder.append(",");
        builder.append(m_iType);
        builder.append(",");
        // The time is written exactly as passed to setTime, with no unit conversion.
        builder.append(m_lTime);
        return builder;
    }

    public void setDeviceId(String deviceId) {
        m_sDeviceId = deviceId.replace(',', '_');
    }

    public void setErrorCode(int errorCode) {
        m_iErrorCode = errorCode;
    }
    
    public void setErrorMessage(String errorMessage) {
        m_sErrorMessage = errorMessage.replace(',', '_');
    }
    
    public void setHttpStatus(int httpStatus) {
        m_iHttpStatus = httpStatus;
    }
    
    public void setLogVersion(int logVersion) {
        m_iLogVersion = logVersion;
    }
    
    public void setModel(String model) {
        m_sModel = model.replace(',', '_');
    }
    
    public void setResourcePath(String resourcePath) {
        m_sResourcePath = resourcePath.replace(',', '_');
    }
    
    public void setTackingInfo(String tackingInfo) {
        m_sTackingInfo = tackingInfo.replace(',', '_');
    }
    
    public void setTime(long time) {
        m_lTime = time;
    }
    
    /**
     * Takes the raw int, so passing ErrorType.Network.getType() writes 1.
     */
    public void setType(int type) {
        m_iType = type;
    }
    
    public static final int MAX_MSG_LENGTH = 128;
    public static final int LOG_VERSION = 1;
    
    /**
     * Maps each error kind to the int that is stored through setType, from Default as 0 to
     * Distract as 4.
     */
    public enum ErrorType {
        Default(0),
        Network(1),
        KVLog(2),
        App(3),
        Distract(4);
        
        final int type;
        ErrorType(int _type) {
            type = _type;
        }
        
        public int getType() {
            return type;
        }
    }
}
