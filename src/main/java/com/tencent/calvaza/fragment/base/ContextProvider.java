package com.tencent.calvaza.fragment.base;

import android.content.Context;

/**
 * Gives the context of a fragment screen (the fragment's own getContext() satisfies it). Kotlin
 * callers read it as {@code context}.
 */
public interface ContextProvider {
    Context getContext();
}
