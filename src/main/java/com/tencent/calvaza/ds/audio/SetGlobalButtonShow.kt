/*
 * Sets the global button visibility, passing true to the inner setter.
 */
package com.tencent.calvaza.ds.audio

suspend fun setGlobalButtonShow(open: Boolean) {
    AudioService.innerSetGlobalButtonShow(open, true)
}
