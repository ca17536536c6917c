// Stand-in for QMUI compose's modal (com.qmuiteam.compose.modal: QMUIModal, MaskTouchBehavior, ModalHostProvider,
// getDefaultModalHostProvider, View.qmuiStillModal; the maker's library, not served): written from the project's
// callers (WREinkModal.einkModal, RecommendDetailPopup).
package com.qmuiteam.compose.modal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView

/** A modal layer over a screen: shown on [show], taken away on [dismiss]. */
interface QMUIModal {
    fun show(): QMUIModal
    fun dismiss()
    fun isShowing(): Boolean
}

/** What a touch on the mask (outside the content) does. */
enum class MaskTouchBehavior {
    /** Dismisses the modal. */
    dismiss,
    /** Goes through to the views under the modal. */
    penetrate,
    /** Is swallowed: the modal stays and nothing under it gets the touch. */
    none
}

/** Gives the container a modal is added to, for the view it was opened from. */
fun interface ModalHostProvider {
    fun provide(view: View): ViewGroup
}

/**
 * The default host: the activity's content frame (android.R.id.content) of the view's window, or the
 * view's root view when it has no such frame.
 */
fun getDefaultModalHostProvider(): ModalHostProvider = ModalHostProvider { view ->
    view.rootView.findViewById<ViewGroup>(android.R.id.content) ?: view.rootView as ViewGroup
}

/**
 * A modal without enter/exit animation over the screen of this view. [mask] fills the host behind
 * [content]; [maskTouchBehavior] says what a touch on it does; with [systemCancellable] the back key
 * dismisses it. Modals share one [uniqueId] slot per host: showing one replaces a modal of the same id
 * still shown there. The modal is not shown until [QMUIModal.show].
 */
fun View.qmuiStillModal(
    mask: Color,
    systemCancellable: Boolean,
    maskTouchBehavior: MaskTouchBehavior,
    uniqueId: Long,
    modalHostProvider: ModalHostProvider,
    content: @Composable (QMUIModal) -> Unit,
): QMUIModal = StillModal(this, mask, systemCancellable, maskTouchBehavior, uniqueId, modalHostProvider, content)

private class StillModal(
    private val anchor: View,
    private val mask: Color,
    private val systemCancellable: Boolean,
    private val maskTouchBehavior: MaskTouchBehavior,
    private val uniqueId: Long,
    private val hostProvider: ModalHostProvider,
    private val content: @Composable (QMUIModal) -> Unit,
) : QMUIModal {
    private var host: ViewGroup? = null
    private var layer: ComposeView? = null
    private var backCallback: OnBackPressedCallback? = null

    override fun isShowing(): Boolean = layer != null

    override fun show(): QMUIModal {
        if (isShowing()) {
            return this
        }
        val host = hostProvider.provide(anchor)
        // A modal of the same id still shown in this host gives way to this one.
        showing[uniqueId]?.takeIf { it.host === host }?.dismiss()
        val modal = this
        val layer = ComposeView(anchor.context).apply {
            setContent {
                var maskModifier = Modifier.fillMaxSize().background(mask)
                if (maskTouchBehavior != MaskTouchBehavior.penetrate) {
                    maskModifier = maskModifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        if (maskTouchBehavior == MaskTouchBehavior.dismiss) {
                            modal.dismiss()
                        }
                    }
                }
                Box(modifier = maskModifier) {
                    content(modal)
                }
            }
        }
        host.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.host = host
        this.layer = layer
        showing[uniqueId] = this
        if (systemCancellable) {
            val activity = anchor.context.findActivity() as? ComponentActivity
            if (activity != null) {
                val callback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        modal.dismiss()
                    }
                }
                activity.onBackPressedDispatcher.addCallback(callback)
                backCallback = callback
            }
        }
        return this
    }

    override fun dismiss() {
        val layer = layer ?: return
        backCallback?.remove()
        backCallback = null
        host?.removeView(layer)
        layer.disposeComposition()
        if (showing[uniqueId] === this) {
            showing.remove(uniqueId)
        }
        this.layer = null
        this.host = null
    }

    companion object {
        /** The modal shown per id (modals are shown and dismissed on the main thread). */
        private val showing = HashMap<Long, StillModal>()

        private fun Context.findActivity(): Activity? {
            var context: Context? = this
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }
    }
}
