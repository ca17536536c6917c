// Stand-in for Anko's thread and inflation helpers (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

@PublishedApi
internal object ContextHelper {
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    val mainThread: Thread get() = Looper.getMainLooper().thread
}

/** Runs f at once on the main thread, else posts it there. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else ContextHelper.handler.post { f() }
}

inline fun Fragment.runOnUiThread(crossinline f: () -> Unit) {
    activity?.runOnUiThread { f() }
}

/** Inflates a layout into the parent, runs init on its root and returns it. */
inline fun <T : View> ViewManager.include(layoutId: Int, init: (@AnkoViewDslMarker T).() -> Unit = {}): T {
    val ctx = org.jetbrains.anko.internals.AnkoInternals.getContext(this)
    val parent = this as? ViewGroup
    @Suppress("UNCHECKED_CAST")
    val view = LayoutInflater.from(ctx).inflate(layoutId, parent, false) as T
    view.init()
    org.jetbrains.anko.internals.AnkoInternals.addView(this, view)
    return view
}

// Background work: doAsync runs the task on a background executor and uiThread hands back to the main thread.

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ContextHelper.mainThread == Thread.currentThread()) f(ref) else ContextHelper.handler.post { f(ref) }
    return true
}

fun <T : Activity> AnkoAsyncContext<T>.activityUiThread(f: (T) -> Unit): Boolean {
    val activity = weakRef.get() ?: return false
    if (activity.isFinishing) return false
    activity.runOnUiThread { f(activity) }
    return true
}

internal object BackgroundExecutor {
    var executor: ExecutorService = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())

    fun <T> submit(task: () -> T): Future<T> = executor.submit(task)
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: Unit
        }
    }
}
