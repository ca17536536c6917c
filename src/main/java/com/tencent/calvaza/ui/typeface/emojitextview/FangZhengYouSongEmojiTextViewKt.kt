/*
 * Anko builder: builds the view from the manager's context with theme 0, applies init, and only
 * then adds it to the ViewManager.
 */
package com.tencent.calvaza.ui.typeface.emojitextview

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.fangZhengYouSongEmojiTextView(init: FangZhengYouSongEmojiTextView.() -> Unit): FangZhengYouSongEmojiTextView = FangZhengYouSongEmojiTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply{init()}.also { AnkoInternals.addView(this, it) }
