package com.tencent.calvaza.ui.kotlin

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The id a constraint uses to name the parent layout.
 */
val constraintParentId: Int = ConstraintLayout.LayoutParams.PARENT_ID

/** Constrains all four sides to the parent, so the view fills it (or centres in it). */
fun ConstraintLayout.LayoutParams.alignParent4() {
    alignParentHor()
    alignParentVer()
}

/** Constrains left and right to the parent: centred horizontally, or stretched at width 0. */
fun ConstraintLayout.LayoutParams.alignParentHor() {
    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
}

/** Constrains top and bottom to the parent: centred vertically, or stretched at height 0. */
fun ConstraintLayout.LayoutParams.alignParentVer() {
    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
}

/** Constrains all four sides to the sides of the view with that id. */
fun ConstraintLayout.LayoutParams.alignView4(id: Int) {
    alignViewHor(id)
    alignViewVer(id)
}

/** Constrains left and right to the view with that id. */
fun ConstraintLayout.LayoutParams.alignViewHor(id: Int) {
    leftToLeft = id
    rightToRight = id
}

/** Constrains top and bottom to the view with that id. */
fun ConstraintLayout.LayoutParams.alignViewVer(id: Int) {
    topToTop = id
    bottomToBottom = id
}
