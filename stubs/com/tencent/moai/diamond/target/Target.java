// Stand-in for the maker's image loader Target (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.target;

import android.graphics.Bitmap;

import com.tencent.moai.diamond.resource.DataSource;

/** Where a load's result goes (called on the notify thread). */
public interface Target {
    void onFetchStart();

    void onFetchSuccess(Bitmap bitmap, DataSource source);

    void onFetchError(Throwable throwable);

    /** Lets go of what this target holds from its load (the pending request); nothing by default. */
    default void clearResource() {
    }
}
