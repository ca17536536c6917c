// Stand-in for the patch SDK's RFixInitializer (the maker's hot-patch SDK, not served): sets up the
// RFix stand-in once.
package com.tencent.rfix.lib;

import com.tencent.rfix.entry.DefaultRFixApplicationLike;

public final class RFixInitializer {
    private RFixInitializer() {
    }

    public static void initialize(DefaultRFixApplicationLike applicationLike, RFixParams params) {
        RFix.init(applicationLike, params);
    }
}
