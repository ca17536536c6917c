// Stand-in for the patch SDK's AbsRFixDevActivity (the maker's hot-patch SDK, not served): the
// developer screen; a plain activity whose subclass says where a local patch file is.
package com.tencent.rfix.lib.dev;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsRFixDevActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Hands the developer's local patch file to RFix. */
    public abstract void applyLocalPath();
}
