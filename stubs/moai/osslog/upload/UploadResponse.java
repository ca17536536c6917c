// Stand-in for the moai framework's osslog UploadResponse (the maker's, not served): written from the project's callers.
package moai.osslog.upload;

/** The server's answer to an upload: result (errCode 0 is success), reply data, extra. */
public class UploadResponse {

    public static class UploadResult {
        private int errCode;
        private String message;

        public int getErrCode() { return errCode; }
        public void setErrCode(int errCode) { this.errCode = errCode; }
        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }

        @Override
        public String toString() {
            return "UploadResult{errCode=" + errCode + ", message=" + message + "}";
        }
    }

    /** The base of reply payloads. */
    public static class UploadReplyData {
        private AutoReplyData autoreply;

        public AutoReplyData getAutoreply() { return autoreply; }
        public void setAutoreply(AutoReplyData autoreply) { this.autoreply = autoreply; }

        /** The same reply, under the name the feedback sender reads it by. */
        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public AutoReplyData getAutoreplydata() { return autoreply; }
    }

    /** The automatic reply the service sends back to a feedback message. */
    public static class AutoReplyData {
        private String content;
        private long time;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public long getTime() { return time; }
        public void setTime(long time) { this.time = time; }
    }

    private UploadResult result;
    private UploadReplyData data;
    private UploadResult extra;

    public UploadResult getResult() { return result; }
    public void setResult(UploadResult result) { this.result = result; }
    public UploadReplyData getData() { return data; }
    public void setData(UploadReplyData data) { this.data = data; }
    public UploadResult getExtra() { return extra; }
    public void setExtra(UploadResult extra) { this.extra = extra; }
}
