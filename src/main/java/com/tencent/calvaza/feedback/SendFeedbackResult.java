/*
 * Carries the outcome of sending one feedback message: createErrorResult keeps the unsent
 * FeedbackMsgData, and createSuccResult carries the server's auto-reply data.
 */
package com.tencent.calvaza.feedback;

import moai.osslog.upload.UploadResponse;

public class SendFeedbackResult {

    public FeedbackMsgData msgData;// 失败的消息data
    private boolean isSucc = false;
    private UploadResponse.AutoReplyData autoReplyData;

    /**
     * The error result leaves autoReplyData null and stores whatever message is passed, even null.
     */
    public static SendFeedbackResult createErrorResult(FeedbackMsgData unsentMsgat) {
        SendFeedbackResult sendFeedbackResult = new SendFeedbackResult();
        sendFeedbackResult.setSucc(false);
        sendFeedbackResult.msgData = unsentMsgat;
        return sendFeedbackResult;
    }

    /**
     * A success result leaves msgData null, so callers read only getAutoReplyData on success.
     */
    public static SendFeedbackResult createSuccResult(UploadResponse.AutoReplyData autoReplyData) {
        SendFeedbackResult sendFeedbackResult = new SendFeedbackResult();
        sendFeedbackResult.setSucc(true);
        sendFeedbackResult.setAutoReplyData(autoReplyData);
        return sendFeedbackResult;
    }

    public UploadResponse.AutoReplyData getAutoReplyData() {
        return autoReplyData;
    }

    public boolean isSucc() {
        return isSucc;
    }

    public void setAutoReplyData(UploadResponse.AutoReplyData autoReplyData) {
        this.autoReplyData = autoReplyData;
    }

    public void setSucc(boolean succ) {
        isSucc = succ;
    }
}
