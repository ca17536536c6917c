package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tencent.calvaza.book.preload.RefreshPdfBookTask
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow

// List item that triggers a refresh of the PDF books
internal val EinkTestRefreshItem: @Composable LazyItemScope.() -> Unit = {
    SystemItemWithRightArrow(text = "refresh") {
        // Each click calls refresh again, since the item keeps no state of its own.
        RefreshPdfBookTask.refresh()
    }
}
