/*
 * Builds a new AudioPlayContext on each invoke, reading the controller's parent context at call
 * time rather than when the factory is made.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.audio.context.AudioPlayContext

internal class AudioPlayContextFactory(private val controller: ShelfController) : () -> AudioPlayContext {
    override fun invoke(): AudioPlayContext {
        return AudioPlayContext(controller.mParent.context)
    }
}
