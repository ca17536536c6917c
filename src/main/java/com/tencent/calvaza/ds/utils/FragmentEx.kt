/*
 * Extension functions that start coroutines from a Fragment, mostly in its view lifecycle scope,
 * so they are cancelled when the view is destroyed. Call the view-scoped ones only while the view
 * exists, since viewLifecycleOwner throws otherwise.
 */
package com.tencent.calvaza.ds.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.easylog.ELog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Fragment.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launch(context, block = block)
}

fun Fragment.launchWhenResumed(
    block: suspend CoroutineScope.() -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launchWhenResumed(block = block)
}

fun Fragment.launchWhenStarted(
    block: suspend CoroutineScope.() -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launchWhenStarted(block = block)
}

fun Fragment.launchWithLoginStatusScope(
    block: suspend CoroutineScope.() -> Unit
) {
    // Uses the fragment's own lifecycleScope rather than the view's, and elements of
    // loginStatusScope's context override that scope's own.
    lifecycleScope.launch(loginStatusScope.coroutineContext) {
        // Any throwable from the block is logged and not rethrown.
        runCatching {
            block.invoke(this)
        }.onFailure {
            ELog.e("launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", it)
        }
    }
}


// >>> launch and collect Flow
fun <T> Fragment.launchAndCollectLatest(
    flow: Flow<T>?,
    action: suspend (T) -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launch {
        // A null flow makes the coroutine finish at once; collectLatest cancels a still-running
        // action when a newer value arrives.
        flow?.collectLatest(action)
    }
}

fun <T> Fragment.launchAndCollectLatest(
    liveData: LiveData<T>?,
    action: suspend (T) -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launch {
        // asFlow observes the LiveData, so its current value, if set, is emitted first.
        liveData?.asFlow()?.collectLatest(action)
    }
}

fun <T> Fragment.launchWhenStartedAndCollectLatest(
    liveData: LiveData<T>?,
    action: suspend (T) -> Unit
) {
    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
        liveData?.asFlow()?.collectLatest(action)
    }
}

fun <T> Fragment.launchAndCollectLatestWhenResumed(
    flow: Flow<T>,
    action: suspend (T) -> Unit
): Job {
    return viewLifecycleOwner.lifecycleScope.launch {
        flow.collectLatest {
            // Collection continues in every state, but each action waits here for RESUMED; a newer
            // value cancels the waiting one, so only the latest runs on resume.
            viewLifecycleOwner.lifecycle.whenResumed {
                action(it)
            }
        }
    }
}

fun <T> Fragment.launchWhenStartedAndCollectLatest(
    flow: Flow<T>,
    action: suspend (T) -> Unit
): Job {
    // Here the whole collection pauses below STARTED; the returned Job lets callers cancel it
    // early.
    return viewLifecycleOwner.lifecycleScope.launchWhenStarted {
        flow.collectLatest(action)
    }
}
// <<< launch and collect Flow
