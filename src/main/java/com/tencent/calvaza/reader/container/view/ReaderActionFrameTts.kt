/*
 * A suspending extension that calls goToTTSFragment on the frame's action handler and does nothing
 * when that handler is null.
 */
package com.tencent.calvaza.reader.container.view

suspend fun ReaderActionFrame.goToTtsFragment() {
    mActionHandler?.goToTTSFragment()
}
