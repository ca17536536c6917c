/*
 * Anko builder: creates the view from the manager's context, runs init on it, then adds it to the
 * ViewManager.
 */
package com.tencent.calvaza.ui.typeface.textview

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.fangZhengYouSongTextView(init: FangZhengYouSongTextView.() -> Unit): FangZhengYouSongTextView = FangZhengYouSongTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply{init()}.also { AnkoInternals.addView(this, it) }
