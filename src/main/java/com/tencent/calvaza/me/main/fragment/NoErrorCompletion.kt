/*
 * Completion callback with an empty body, used where completion needs no handling.
 */
package com.tencent.calvaza.me.main.fragment

object NoErrorCompletion : () -> Unit {
    override fun invoke() {}
}
