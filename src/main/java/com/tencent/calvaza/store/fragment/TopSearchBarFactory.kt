package com.tencent.calvaza.store.fragment

import android.content.Context
import com.tencent.calvaza.ui.search.TopSearchBar

/**
 * Builds a new TopSearchBar from the given Context on every call, keeping no state.
 */
private object TopSearchBarFactory : (Context) -> TopSearchBar {
    override fun invoke(context: Context): TopSearchBar {
        return TopSearchBar(context)
    }
}
