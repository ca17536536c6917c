// Stand-in for the WeChat open SDK's ILog (the maker's SDK, not served): the SDK's logger.
package com.tencent.mm.opensdk.utils;

public interface ILog {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
