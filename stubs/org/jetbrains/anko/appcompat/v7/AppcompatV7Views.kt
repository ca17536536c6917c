// Stand-in for Anko's appcompat-v7 view helpers (org.jetbrains.anko.appcompat.v7, not served): written from the project's callers.
@file:Suppress("unused")

package org.jetbrains.anko.appcompat.v7

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.widget.AppCompatImageView
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.appCompatImageView(init: (@AnkoViewDslMarker AppCompatImageView).() -> Unit = {}): AppCompatImageView =
    ankoView({ ctx -> AppCompatImageView(ctx) }, 0, init)

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

/**
 * Reading this returns topMargin when it equals bottomMargin in this stub, unlike Anko, whose
 * getter always throws.
 */
var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = if (topMargin == bottomMargin) topMargin else throw org.jetbrains.anko.AnkoException("Property does not have a getter")
    set(v) {
        topMargin = v
        bottomMargin = v
    }
