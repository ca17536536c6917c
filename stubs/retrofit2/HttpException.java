// Stand-in for the app's Retrofit fork's HttpException (the fork is not served): a failed call. Either an HTTP
// error (response() holds the non-2xx response, or a 2xx whose JSON carried "errcode") or, through
// wrapOtherException, a transport failure (response() is null, getCause() is the IOException). jsonInfo is the
// server's JSON error text; errorCode and errMsg are its "errcode" and "errmsg".
package retrofit2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.annotation.Nullable;

public class HttpException extends RuntimeException {
    private final int code;
    private final String message;
    private final transient @Nullable Response<?> response;
    private @Nullable String jsonInfo;
    private int errorCode;
    private @Nullable String errMsg;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
        setJsonInfo(Utils.peekString(response.errorBody()));
    }

    private HttpException(Throwable cause) {
        super(String.valueOf(cause), cause);
        this.code = 0;
        this.message = cause == null ? null : cause.getMessage();
        this.response = null;
    }

    /** Wraps a failure that has no HTTP response (no network, time-out, TLS ...): response() is null. */
    public static HttpException wrapOtherException(Throwable cause) {
        return new HttpException(cause);
    }

    /** The HTTP status code, or 0 for a wrapped failure without a response. */
    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Response<?> response() {
        return response;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    /** Sets the server's JSON error text and takes "errcode"/"errmsg" from it when it holds them. */
    public void setJsonInfo(@Nullable String jsonInfo) {
        this.jsonInfo = jsonInfo;
        JSONObject info = parse(jsonInfo);
        if (info != null) {
            if (info.containsKey("errcode")) {
                try {
                    errorCode = info.getIntValue("errcode");
                } catch (RuntimeException ignored) {
                }
            }
            if (info.containsKey("errmsg")) {
                errMsg = info.getString("errmsg");
            }
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(@Nullable String errMsg) {
        this.errMsg = errMsg;
    }

    static @Nullable JSONObject parse(@Nullable String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            Object parsed = JSON.parse(json);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
