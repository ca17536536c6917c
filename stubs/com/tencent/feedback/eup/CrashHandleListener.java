// Stand-in for the crash reporter's CrashHandleListener (the maker's SDK, not served): the hooks a
// crash report calls while it is written.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrash);

    String getCrashExtraMessage(boolean isNativeCrash, String throwType, String throwMessage,
                                String throwStack, int code, long time);

    byte[] getCrashExtraData(boolean isNativeCrash, String throwType, String throwMessage,
                             String throwStack, int code, long time);

    boolean onCrashSaving(boolean isNativeCrash, String throwType, String throwMessage, String throwStack,
                          int code, long time, String crashInfo, String extraInfo, String processName,
                          String threadName);

    boolean onCrashHandleEnd(boolean isNativeCrash);
}
