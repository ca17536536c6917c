/*
 * Builds, in code, a translucent banner with an icon pinned to the left and two stacked
 * single-line bold texts beside it: a fixed label and a title. View ids are generated up front so
 * constraints can refer to views created later. The title view is kept in a field so render can
 * replace its text after construction.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.b_2

public class MPReviewDetailLastReadView : _WRConstraintLayout {
   public val mpTitleView: TextView

   public constructor(context: Context) : super(context)

   public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

   init {
      this.setPadding(h.b(this.getContext(), 16), h.b(this.getContext(), 9), h.b(this.getContext(), 9), h.b(this.getContext(), 13))
      // Alpha 0x33 is about 20% opacity, so the black only darkens what lies behind.
      this.setBackgroundColor(Color.parseColor("#33000000"))
      val anchorId: Int = p.a()
      // Child views are created with this layout's context, wrapped by Anko's internals
      val anchorContext: Context = org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0)
      val anchorView = AppCompatImageView(anchorContext)
      anchorView.setId(anchorId)
      anchorView.setImageDrawable(f_2.a(anchorView.getContext(), R.drawable.icon_reading_anchor))
      org.jetbrains.anko.j.a.a.a(this, anchorView)
      // -2 is WRAP_CONTENT and 0 in a constraint is the parent, so the icon hugs the left edge and
      // is centered vertically.
      val anchorParams = ConstraintLayout.LayoutParams(-2, -2)
      anchorParams.leftToLeft = 0
      anchorParams.topToTop = 0
      anchorParams.bottomToBottom = 0
      anchorView.setLayoutParams(anchorParams)
      // Both ids exist before either text view, letting the label's bottomToTop point at the title
      // that is added afterwards.
      val labelId: Int = View.generateViewId()
      val titleId: Int = View.generateViewId()
      val labelFactory = b_2.h_3.f()
      val labelView: TextView = labelFactory.invoke(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
      labelView.setId(labelId)
      labelView.setTextSize(WRUIHelper.textSize(labelView.getContext(), 18.0f))
      labelView.setSingleLine(true)
      labelView.setEllipsize(TextUtils.TruncateAt.END)
      labelView.setTypeface(Typeface.DEFAULT_BOLD)
      labelView.setText("\u4E0A\u6B21\u9605\u8BFB\u5230")
      org.jetbrains.anko.j.a.a.a(this, labelView)
      // Width 0 means match-constraint: the label stretches from the icon's right to the parent's
      // right, minus both margins, and long text is cut with an ellipsis.
      val labelParams = ConstraintLayout.LayoutParams(0, -2)
      labelParams.topToTop = 0
      labelParams.bottomToTop = titleId
      // Label and title constrain to each other and to the parent's top and bottom, forming a
      // vertical chain; style 2 packs them together, centered in the height.
      labelParams.verticalChainStyle = 2
      labelParams.leftToRight = anchorId
      labelParams.leftMargin = h.b(this.getContext(), 12)
      labelParams.rightToRight = 0
      labelParams.rightMargin = h.b(this.getContext(), 12)
      labelView.setLayoutParams(labelParams)
      val titleFactory = b_2.h_3.f()
      val titleView: TextView = titleFactory.invoke(org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0))
      titleView.setId(titleId)
      titleView.setTextSize(11.0f)
      titleView.setSingleLine(true)
      titleView.setEllipsize(TextUtils.TruncateAt.END)
      titleView.setTextSize(WRUIHelper.textSize(titleView.getContext(), 13.0f))
      titleView.setTypeface(Typeface.DEFAULT_BOLD)
      org.jetbrains.anko.j.a.a.a(this, titleView)
      val titleParams = ConstraintLayout.LayoutParams(0, -2)
      titleParams.topMargin = h.b(this.getContext(), 3)
      titleParams.topToBottom = labelId
      titleParams.bottomToBottom = 0
      // Matching the label's left and right edges gives the title the same horizontal span.
      titleParams.leftToLeft = labelId
      titleParams.rightToRight = labelId
      titleView.setLayoutParams(titleParams)
      this.mpTitleView = titleView
   }

   /**
    * A null title leaves the line empty.
    */
   public fun render(title: String?) {
      this.mpTitleView.setText(title)
   }
}
