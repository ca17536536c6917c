// Stand-in for the crash reporter's CrashStrategyBean (the maker's SDK, not served): the settings
// of crash monitoring.
package com.tencent.feedback.eup;

import com.tencent.feedback.upload.UploadHandleListener;

public class CrashStrategyBean {
    private boolean enableNativeCrashMonitor;
    private boolean enableANRCrashMonitor;
    private boolean enableCatchAnrTrace;
    private CrashHandleListener crashHandler;
    private UploadHandleListener uploadHandler;

    public boolean isEnableNativeCrashMonitor() {
        return enableNativeCrashMonitor;
    }

    public void setEnableNativeCrashMonitor(boolean enable) {
        this.enableNativeCrashMonitor = enable;
    }

    public boolean isEnableANRCrashMonitor() {
        return enableANRCrashMonitor;
    }

    public void setEnableANRCrashMonitor(boolean enable) {
        this.enableANRCrashMonitor = enable;
    }

    public boolean isEnableCatchAnrTrace() {
        return enableCatchAnrTrace;
    }

    public void setEnableCatchAnrTrace(boolean enable) {
        this.enableCatchAnrTrace = enable;
    }

    public CrashHandleListener getCrashHandler() {
        return crashHandler;
    }

    public void setCrashHandler(CrashHandleListener crashHandler) {
        this.crashHandler = crashHandler;
    }

    public UploadHandleListener getUploadHandler() {
        return uploadHandler;
    }

    public void setUploadHandler(UploadHandleListener uploadHandler) {
        this.uploadHandler = uploadHandler;
    }
}
