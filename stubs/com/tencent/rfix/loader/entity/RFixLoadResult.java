// Stand-in for the patch loader's RFixLoadResult (the maker's hot-patch SDK, not served): a plain
// stand-in; no patch is ever loaded here, so a result says so.
package com.tencent.rfix.loader.entity;

public class RFixLoadResult {
    public boolean isLoaderSuccess() {
        return false;
    }
}
