/*
 * Reports a websocket frame of an unhandled type; createCopy lets coroutines rebuild the exception
 * with the same frame and the original set as its cause.
 */
package com.tencent.calvaza.ds.remote.engine

import io.ktor.websocket.Frame
import kotlinx.coroutines.CopyableThrowable

public class UnsupportedFrameTypeException(private val frame: Frame) :
    IllegalArgumentException("Unsupported frame type: $frame"),
    CopyableThrowable<UnsupportedFrameTypeException> {
    override fun createCopy(): UnsupportedFrameTypeException {
        val e = UnsupportedFrameTypeException(frame)
        e.initCause(this)
        return e
    }
}
