// Stand-in for the patch SDK's RFixConstants (the maker's hot-patch SDK, not served): the install
// results and error codes the stand-in reports.
package com.tencent.rfix.loader.utils;

public final class RFixConstants {
    private RFixConstants() {
    }

    public enum PatchResult {
        PATCH_RESULT_OK,
        PATCH_RESULT_NOT_SUPPORTED,
        PATCH_RESULT_FILE_NOT_EXIST
    }

    public static final int CODE_OK = 0;
    /** No patch server here: a config request finds no patch. */
    public static final int CODE_NO_CONFIG = -1;
    /** This build loads no patch. */
    public static final int CODE_NOT_SUPPORTED = -2;
    public static final int CODE_FILE_NOT_EXIST = -3;
}
