package com.tencent.weread.bookshelf.view

import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

public inline fun ViewManager.bookshelfTopBar(init: BookshelfTopBar.() -> Unit): BookshelfTopBar {
    // Theme id 0 applies no theme override; init then configures the new bar.
    return ankoView({ ctx: Context -> BookshelfTopBar(ctx)}, 0, init)
}
