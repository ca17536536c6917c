/*
 * Builds a ReaderGestureDetector for a frame, tagged "ReaderActionFrame", whose gesture clicks the
 * child view under the tap.
 */
package com.tencent.calvaza.reader.container.view

class ReaderGestureDetectorFactory(
        private val frame: ReaderActionFrame)
    : Function0<ReaderGestureDetector> {
    override fun invoke(): ReaderGestureDetector {
        return ReaderGestureDetector(frame.context, "ReaderActionFrame").also {
            it.readerGesture = HitChildClickGesture(frame)
        }
    }
}
