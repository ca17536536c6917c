package com.tencent.calvaza.reader.container.view

import androidx.annotation.DrawableRes

/**
 * One action of the reader's quick-action popups and toolbars (copy, underline, write thought ...):
 * its title, its icon and the id it is found by (the title's string id). A sticky item keeps the
 * popup open when tapped.
 */
class ReaderActionItem {
    var title: String? = null

    @DrawableRes
    var iconId: Int = 0

    var actionId: Int = 0

    var isSticky: Boolean = false

    override fun toString(): String = "ReaderActionItem(actionId=$actionId, title=$title, sticky=$isSticky)"
}
