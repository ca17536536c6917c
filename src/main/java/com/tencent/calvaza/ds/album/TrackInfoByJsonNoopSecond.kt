/*
 * A function object whose invoke does nothing, for callers that expect a () -> Unit.
 */
package com.tencent.calvaza.ds.album

internal object TrackInfoByJsonNoopSecond : () -> Unit {
    override fun invoke() = Unit
}
