// Stand-in for Anko's view property extensions (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused")

package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

@PublishedApi
internal fun noGetter(): Nothing = throw AnkoException("Property does not have a getter")

// View background

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) {
        background = v
    }

// View padding: the combined ones set several sides at once.

var View.padding: Int
    get() = if (paddingLeft == paddingRight && paddingLeft == paddingTop && paddingLeft == paddingBottom) paddingLeft else noGetter()
    set(v) = setPadding(v, v, v, v)

/**
 * Anko's getter always throws. This one returns the shared value when both sides match (left 8,
 * right 8 gives 8) and throws only when they differ. verticalPadding does the same for top and
 * bottom.
 */
var View.horizontalPadding: Int
    get() = if (paddingLeft == paddingRight) paddingLeft else noGetter()
    set(v) = setPadding(v, paddingTop, v, paddingBottom)

var View.verticalPadding: Int
    get() = if (paddingTop == paddingBottom) paddingTop else noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, v)

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

// TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(v) = setHintTextColor(v)

/**
 * In Anko, singleLine and lines have no getter. Here singleLine reads maxLines == 1, and lines
 * returns maxLines when minLines equals it.
 */
var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(v) = setSingleLine(v)

var TextView.lines: Int
    get() = if (minLines == maxLines) maxLines else noGetter()
    set(v) = setLines(v)

/** Text size from a dimension resource, in pixels. */
var TextView.textSizeDimen: Int
    get() = noGetter()
    set(v) = setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(v))

var TextView.textColorResource: Int
    get() = noGetter()
    set(v) = setTextColor(androidx.core.content.ContextCompat.getColor(context, v))

// ImageView

var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)

// Margins of layout params

var ViewGroup.MarginLayoutParams.margin: Int
    get() = if (leftMargin == rightMargin && leftMargin == topMargin && leftMargin == bottomMargin) leftMargin else noGetter()
    set(v) = setMargins(v, v, v, v)

/**
 * Anko's margin getters always throw. These return the value when both sides are equal and throw
 * only when they differ, as verticalMargin does too.
 */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = if (leftMargin == rightMargin) leftMargin else noGetter()
    set(v) {
        leftMargin = v
        rightMargin = v
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = if (topMargin == bottomMargin) topMargin else noGetter()
    set(v) {
        topMargin = v
        bottomMargin = v
    }

/** The top margin of a view's margin params (no-op for a view whose params carry no margins). */
var View.topMargin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    set(v) {
        setTopMargin(v)
    }

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)
