// Stand-in for the app's Retrofit fork's RetryError (the fork is not served): wraps a failed call's error (often
// an HttpException) so that the retry handler may refresh the session and run the call again;
// it keeps the request and whether the call needs the messenger's token.
package retrofit2;

import okhttp3.Request;

public class RetryError extends RuntimeException {
    private boolean needWxToken;
    private Request request;

    public RetryError(Throwable cause) {
        super(cause);
    }

    public RetryError(Throwable cause, Request request) {
        super(cause);
        this.request = request;
    }

    public boolean isNeedWxToken() {
        return needWxToken;
    }

    public void setNeedWxToken(boolean needWxToken) {
        this.needWxToken = needWxToken;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
