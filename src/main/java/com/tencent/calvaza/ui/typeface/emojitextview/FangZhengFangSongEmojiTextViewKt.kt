/*
 * Anko builder: creates the view with the manager's context, runs init on it, then adds it to the
 * ViewManager. Configuration therefore happens before attachment.
 */
package com.tencent.calvaza.ui.typeface.emojitextview

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.fangZhengFangSongEmojiTextView(init: FangZhengFangSongEmojiTextView.() -> Unit): FangZhengFangSongEmojiTextView = FangZhengFangSongEmojiTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply{init()}.also { AnkoInternals.addView(this, it) }
