/*
 * Builds a full-width row showing a small rounded icon and a single-line title, centered inside a
 * lighter card with rounded corners. The outer layout gets horizontal padding and the app
 * background, and the inner card holds the icon and the title. Everything is set up once in the
 * constructor from the given drawable and title, and no method updates it afterwards.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.qqface.WRQQFaceView

public class MPReviewDownLoadSection(mContext: Context, mDrawable: Drawable?, title: String) : _WRLinearLayout(
      mContext
   ) {

   public final val mContext: Context

   public final val mDrawable: Drawable?

   public final val title: String

   init {
      this.mContext = mContext
      this.mDrawable = mDrawable
      this.title = title
      val padding: Int = h.a(this.getContext(), R.dimen.review_detail_padding_horizontal)
      // 1 is VERTICAL; orientation is set to horizontal again before the card's params are
      // applied.
      this.setOrientation(1)
      this.setPadding(padding, 0, padding, 0)
      this.setChangeAlphaWhenPress(true)
      this.setBackgroundColor(
         a.a(this.getContext(), com.tencent.calvaza.aidl.R.color.app_bg)
      )
      // Child views are created with the parent's context, wrapped by Anko's internals
      val downLoadSection: _WRLinearLayout = _WRLinearLayout(
         org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(this), 0)
      )
      val verticalPadding: Int = h.b(downLoadSection.getContext(), 12)
      downLoadSection.setPadding(0, verticalPadding, 0, verticalPadding)
      downLoadSection.setBackgroundColor(
         a.a(downLoadSection.getContext(), com.tencent.calvaza.ui.R.color.app_bg_lighten)
      )
      downLoadSection.setRadius(
         downLoadSection.getContext().getResources().getDimensionPixelOffset(R.dimen.common_card_radius)
      )
      // 17 is Gravity.CENTER, centering the icon and title both ways within the card.
      downLoadSection.setGravity(17)
      val iconView: CircularImageView =
         CircularImageView(
            org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(downLoadSection), 0)
         )
      iconView.setBorderRadius(h.b(iconView.getContext(), 3))
      // A null drawable leaves the icon area blank while keeping its size.
      iconView.setImageDrawable(this.mDrawable)
      iconView.setScaleType(ImageView.ScaleType.CENTER_CROP)
      org.jetbrains.anko.j.a.a.a(downLoadSection, iconView)
      iconView.setLayoutParams(
         LinearLayout.LayoutParams(
            e_2.a(24),
            e_2.a(24)
         )
      )
      val titleView: WRQQFaceView = WRQQFaceView(
         org.jetbrains.anko.j.a.a.a(org.jetbrains.anko.j.a.a.a(downLoadSection), 0)
      )
      titleView.setText(this.title)
      titleView.setTextSize(h.c(titleView.getContext(), 15))
      titleView.setTextColor(a.a(titleView.getContext(), com.tencent.calvaza.ui.R.color.config_color_gray_2))
      titleView.setSingleLine(true)
      org.jetbrains.anko.j.a.a.a(downLoadSection, titleView)
      // -2 wraps the title, so it stays next to the icon rather than filling the card.
      val titleParams = LinearLayout.LayoutParams(-2, -2)
      titleParams.leftMargin = h.b(downLoadSection.getContext(), 8)
      titleView.setLayoutParams(titleParams)
      org.jetbrains.anko.j.a.a.a(this, downLoadSection)
      // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height, so the card spans the row below a top
      // margin.
      val sectionParams = LinearLayout.LayoutParams(-1, -2)
      this.setOrientation(0)
      sectionParams.topMargin = h.b(this.getContext(), 20)
      downLoadSection.setLayoutParams(sectionParams)
   }
}
