/*
 * Anko DSL builder that adds a RatingItemView to any ViewManager, with its constructor's defaults,
 * then runs init.
 */
@file:JvmName("RatingItemViewKt")

package com.tencent.calvaza.reader.container.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.ratingItemView(
        textSize: Float = 15f,
        mReaderColor: Int = 5,
        init: RatingItemView.() -> Unit): RatingItemView = ankoView({ RatingItemView(it, textSize, mReaderColor) }, 0, init)
