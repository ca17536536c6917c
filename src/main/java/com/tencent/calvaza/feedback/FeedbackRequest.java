/*
 * Upload request that also holds a list of feedback message rows; the setter stores the given list
 * reference as is.
 */
package com.tencent.calvaza.feedback;

import java.util.List;

import moai.osslog.upload.UploadRequest;

public class FeedbackRequest extends UploadRequest {
    private List<FeedbackMsgData> msgdata;

    public List<FeedbackMsgData> getMsgdata() {
        return this.msgdata;
    }

    public void setMsgdata(List<FeedbackMsgData> msgdata) {
        this.msgdata = msgdata;
    }

}
