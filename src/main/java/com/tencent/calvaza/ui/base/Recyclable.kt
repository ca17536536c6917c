package com.tencent.calvaza.ui.base

/**
 * A view or holder that lets go of what it shows (images, listeners, subscriptions) when its list
 * recycles it.
 */
interface Recyclable {
    fun recycle()
}
