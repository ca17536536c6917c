// Stand-in for the crash reporter's UploadHandleListener (the maker's SDK, not served): told when an
// upload starts and ends.
package com.tencent.feedback.upload;

public interface UploadHandleListener {
    void onUploadStart(int type);

    void onUploadEnd(int type, int maxWaitTime, long requestLength, long responseLength, boolean success,
                     String message);
}
