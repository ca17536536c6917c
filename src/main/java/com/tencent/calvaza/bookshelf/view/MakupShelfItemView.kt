package com.tencent.calvaza.bookshelf.view

import android.content.Context

import com.tencent.calvaza.shelfservice.model.ShelfBook

class MakupShelfItemView(context:Context): ShelfItemView(context) {

    override fun initView(context: Context) {

    }

    /**
     * Ignores the book, mode and state; nothing is drawn from them.
     */
    override fun render(shelfBook: ShelfBook?, mode: ShelfGridAdapter.RenderMode, state: Int) {

    }

    // A filler item holds no cover or image request, so there is nothing to release.
    override fun recycle() {
    }
}
