package com.tencent.calvaza.fragment.base;

import android.content.res.Resources;

/**
 * Gives the resources of a fragment screen (the fragment's own getResources() satisfies it).
 */
public interface ResourcesProvider {
    Resources getResources();
}
