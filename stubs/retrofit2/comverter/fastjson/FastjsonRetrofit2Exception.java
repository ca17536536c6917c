// Stand-in for the app's Retrofit fork's FastjsonRetrofit2Exception (the fork is not served): the server answered
// with "errcode"/"errmsg" (in the fastjson converter's body); the call turns it into an HttpException with the
// same code and message.
package retrofit2.comverter.fastjson;

import java.io.IOException;

public class FastjsonRetrofit2Exception extends IOException {
    private final String errMsg;
    private final int errCode;

    public FastjsonRetrofit2Exception(String errMsg, int errCode) {
        super("errcode " + errCode + (errMsg == null ? "" : ": " + errMsg));
        this.errMsg = errMsg;
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrCode() {
        return errCode;
    }
}
