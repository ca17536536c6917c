package com.tencent.calvaza.viewModel

/**
 * A value posted through LiveData that is acted on once: an observer that comes back (after a
 * configuration change, or a second observer) gets null from contentIfNotHandled.
 */
open class OnceHandledEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The content the first time it is asked for, then null.
     */
    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * The content whether or not it was handled.
     */
    fun peekContent(): T = content
}
