/*
 * Shows Compose content in a QMUI popup by giving the popup its own lifecycle. content wraps a
 * composable in a ComposeView and sets it as the popup view. show creates a fresh PopupLifeCycle
 * and moves it to CREATED, then shows the popup. It installs that object as lifecycle and
 * saved-state owner on the window view tree and moves it to RESUMED. onDismiss drives it to
 * DESTROYED, so content is set first, then show, then dismissal.
 */
package com.tencent.calvaza.compose

import android.content.Context
import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import com.qmuiteam.qmui.widget.popup.QMUIPopup

open class ComposePopup(context: Context, width: Int, height: Int) : QMUIPopup(context, width, height, false) {

    /**
     * Replaced on every show; onDismiss acts on the most recent one and does nothing if show never
     * ran.
     */
    private var popupLifeCycle: PopupLifeCycle? = null

    fun content(content: @Composable () -> Unit) {
        val popupView = ComposeView(mContext)
        popupView.setContent(content)
        view(popupView)
    }

    override fun onDismiss() {
        super.onDismiss()
        // PAUSE, STOP and DESTROY are sent in that order so the registry steps down one state at a
        // time, mirroring the START and RESUME sent in show.
        popupLifeCycle?.lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        popupLifeCycle?.lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        popupLifeCycle?.lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun show(
        anchor: View,
        anchorAreaLeft: Int,
        anchorAreaTop: Int,
        anchorAreaRight: Int,
        anchorAreaBottom: Int
    ): QMUIPopup {
        val popupLifeCycle = PopupLifeCycle().also {
            this.popupLifeCycle = it
            // ON_CREATE is sent before super.show attaches the views, so the owner is already
            // CREATED when they look it up.
            it.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
        val popup =  super.show(anchor, anchorAreaLeft, anchorAreaTop, anchorAreaRight, anchorAreaBottom)
        // Set on the window's child view so the ComposeView below it finds this owner when it
        // searches up the view tree.
        windowContentChildView.setViewTreeLifecycleOwner(popupLifeCycle)
        windowContentChildView.setViewTreeSavedStateRegistryOwner(popupLifeCycle)
        contentView?.let { contentView ->
            contentView.setViewTreeLifecycleOwner(popupLifeCycle)
            windowContentChildView.setViewTreeSavedStateRegistryOwner(popupLifeCycle)
        }
        // START then RESUME bring the registry to RESUMED for as long as the popup stays shown.
        popupLifeCycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        popupLifeCycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        return popup
    }
}
