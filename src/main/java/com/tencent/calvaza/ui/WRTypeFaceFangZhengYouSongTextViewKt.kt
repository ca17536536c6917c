/*
 * An Anko DSL builder that creates a WRTypeFaceFangZhengYouSongTextView with theme 0, runs init on
 * it and adds it here.
 */
@file:JvmName("WRTypeFaceFangZhengYouSongTextViewKt")

package com.tencent.calvaza.ui

import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

fun ViewManager.wrTypeFaceFangZhengYouSongTextView(init: WRTypeFaceFangZhengYouSongTextView.() -> Unit)
        = ankoView({ ctx: Context -> WRTypeFaceFangZhengYouSongTextView(ctx) }, theme = 0, init = init)
