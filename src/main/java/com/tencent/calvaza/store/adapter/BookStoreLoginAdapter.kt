/*
 * Shows one fixed login card: a logo on the left, a bold title to its right and a smaller line
 * under the title, built in code with Anko's RelativeLayout helpers. All content is created in
 * onCreateViewHolder, so binding does nothing, and a tap anywhere on the card calls
 * mCallback.onLoginClick.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.m.j
import com.alibaba.android.vlayout.m.l
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

class BookStoreLoginAdapter(
        context: Context,
        banner: BookStoreBanner?,
        imageFetcher: ImageFetcher,
        callback: BookStoreClickCallback
) : BookStoreRecyclerAdapter(context, banner ?: BookStoreBanner(), imageFetcher, callback) {

    override fun createLayoutHelper(): j {
        return l()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val rootView =  _RelativeLayout(parent.context).apply {
            h.d(this, h.a(context, R.dimen.bookstore_horizontal_padding))
            background = androidx.core.content.a.c(parent.context, R.drawable.eink_s_normal_bg_drawable)
            layoutParams = RecyclerView.LayoutParams(-1, -2)

            onClick {
                mCallback.onLoginClick()
            }
            val logoView = imageView {
                // A generated id is needed because the title's RelativeLayout rules refer to the
                // logo by id.
                id = View.generateViewId()
                val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!
                val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!.apply {
                    setTint(androidx.core.content.a.b(context, com.tencent.calvaza.aidl.R.color.white))
                }
                // mutate() gives this drawable its own state, so setting alpha to 127 (255 * 0.5,
                // truncated) does not change other drawables loaded from the same resource.
                val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!.mutate().apply {
                    alpha = (255 * 0.5).toInt()
                }
                val stateDrawable = StateListDrawable().apply {
                    // A StateListDrawable uses the first state set that matches. So disabled is
                    // checked first, pressed next, and the empty set comes last as the default,
                    // because it matches any state.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), normalDrawable)
                }
                setImageDrawable(stateDrawable)
            }
            logoView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = h.b(context, 34)
                bottomMargin = h.b(context, 34)
            }
            val titleView = textView {
                id = View.generateViewId()
                val text = h.a(false, h.b(context, 4), "登录领取 7 天无限卡", f_2.a(context, R.drawable.icon_arrow))
                setText(text)
                textSize = 23f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(androidx.core.content.a.b(parent.context, R.color.eink_s_normal_text_color))
            }
            // The title sits to the right of the logo with the tops of both aligned, offset left
            // by h.b(context, 20).
            titleView.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                // relative rules need the logo's id
                val logoId = logoView.id
                if (logoId == View.NO_ID) throw org.jetbrains.anko.f_2("Id is not set for $logoView")
                addRule(RelativeLayout.RIGHT_OF, logoId)
                addRule(RelativeLayout.ALIGN_TOP, logoId)
                leftMargin = h.b(context, 20)
            }
            textView {
                textSize = 16f
                setTextColor(androidx.core.content.a.b(parent.context, R.color.eink_s_normal_text_color))
                text = "全场书籍免费读"
            }.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                h.a(this, titleView)
                val titleId = titleView.id
                if (titleId == View.NO_ID) throw org.jetbrains.anko.f_2("Id is not set for $titleView")
                addRule(RelativeLayout.ALIGN_LEFT, titleId)
                topMargin = h.b(context, 6)
            }
        }
        return VH(rootView)
    }

    /**
     * Nothing changes per position, because all content is fixed when the view is created.
     */
    override fun onBindViewHolder(viewHolder: VH, position: Int) {
    }

    override fun getItemCount(): Int {
        // Exactly one card, whatever the banner contains.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        // A fixed type, different from the 1, 12 and 13 returned by the other adapters in this
        // package.
        return 19
    }
}
