/*
 * Keeps one process-wide map from a target object's hash code to a weak reference to a view. bind
 * replaces any entry with the same hash code, and unBind removes it. Once the map holds more than
 * 50 entries, each call also drops entries whose view has been collected.
 */
package com.tencent.calvaza.ui.base

import android.view.View

import java.lang.ref.WeakReference

class WRKotlinKnife {
    companion object {
        internal val BINDERS = mutableMapOf<Int, WeakReference<View>>()

        fun <T : View> bind(target: Any, source: T) {
            BINDERS[target.hashCode()] = WeakReference(source)

            if (BINDERS.size > 50) {
                // Keys are gathered first and removed afterwards, because removing from the map
                // while iterating it would throw ConcurrentModificationException.
                val keysToBeRemoved = mutableListOf<Int>()
                BINDERS.forEach {
                    if (it.value.get() == null)
                        keysToBeRemoved.add(it.key)
                }

                keysToBeRemoved.forEach {
                    BINDERS.remove(it)
                }
            }
        }

        fun unBind(target: Any) {
            BINDERS.remove(target.hashCode())

            if (BINDERS.size > 50) {
                val keysToBeRemoved = mutableListOf<Int>()
                BINDERS.forEach {
                    if (it.value.get() == null)
                        keysToBeRemoved.add(it.key)
                }

                keysToBeRemoved.forEach {
                    BINDERS.remove(it)
                }
            }
        }
    }
}
