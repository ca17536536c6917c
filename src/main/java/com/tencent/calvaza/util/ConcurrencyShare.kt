/*
 * Keeps at most one running Deferred per string key, so concurrent callers either replace the
 * current task for that key or share its result. Each task is started lazily, registered in the
 * map, then started by await, and removes its own entry when it finishes.
 */
package com.tencent.calvaza.util

import androidx.compose.runtime.internal.StabilityInferred
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

/**
    并发共享，有两种策略，取消前一个 或 等待前一个。
*/
@StabilityInferred(parameters = 0)
class ConcurrencyShare {
    private val caches = ConcurrentHashMap<String, Deferred<*>>()

    suspend fun <T> cancelPreviousThenRun(key: String, block: suspend () -> T): T = supervisorScope {
        val newTask = async(start = CoroutineStart.LAZY) {
            block()
        }
        // remove(key, value) deletes the entry only while it still points at this task, so a
        // finished task never evicts a newer one.
        newTask.invokeOnCompletion {
            caches.remove(key, newTask)
        }
        val previous = caches.put(key, newTask)
        (previous as? Deferred<*>)?.cancel()
        newTask.await()
    }

    suspend fun <T> joinPreviousOrRun(key: String, block: suspend () -> T): T {
        val p = @Suppress("UNCHECKED_CAST") (caches[key] as? Deferred<T>)
        return if (p != null) {
            p.await()
        } else {
            supervisorScope {
                val newTask = async(start = CoroutineStart.LAZY) {
                    block()
                }
                newTask.invokeOnCompletion {
                    caches.remove(key, newTask)
                }
                // If another caller registered a task between the lookup and here, ours is
                // cancelled before it ever starts and the other task's result is shared.
                val another = (caches.putIfAbsent(key, newTask) as? Deferred<T>)
                if (another != null) {
                    newTask.cancel()
                    another.await()
                } else {
                    newTask.await()
                }
            }
        }
    }

    companion object {
        val defaultInstance: ConcurrencyShare by lazy {
            ConcurrencyShare()
        }
    }
}
