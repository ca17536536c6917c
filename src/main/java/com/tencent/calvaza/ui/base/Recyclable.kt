package com.tencent.calvaza.ui.base

/**
 * A view or holder that lets go of what it shows (images, listeners, subscriptions) when its list
 * recycles it.
 */
interface Recyclable {
    /** Lets go of what the view shows; the default has nothing to let go, so overrides may call super. */
    fun recycle() {}
}
