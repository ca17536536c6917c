/*
 * A one-item bookstore section that shows a small emblem image centred in a full-width frame
 * padded 20dp on the left and 4dp on the right. The whole view is built in onCreateViewHolder, and
 * onBindViewHolder does nothing, so no state depends on position. A tap on the emblem or anywhere
 * in the frame goes to the callback's search action. A long press on the emblem starts the bonus
 * flow only if BonusHelper allowed it when the view was created.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

class BookStoreLogoAdapter(context: Context, imageFetcher: ImageFetcher, callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, BookStoreBanner(), imageFetcher, callback) {

    /**
     * Every position reports the same constant type, and there is only ever one item.
     */
    override fun getItemViewType(position: Int): Int {
        return 24
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun createLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    /**
     * Left empty because nothing in the view changes with data or position; the view is finished
     * when the holder is created.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = _FrameLayout(mContext).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            QMUIViewHelper.setPaddingLeft(this, context.dip(20))
            QMUIViewHelper.setPaddingRight(this, context.dip(4))
            imageView {
                // canShowBonus is read here for the log and again for the check below, both only
                // when the view is created, so a later change does not add or remove the
                // long-press listener on an existing holder.
                WRLog.log(Log.INFO, "BookStoreLogoAdapter", "canShowBonus:${BonusHelper.canShowBonus()}")
                /* 展示彩蛋消息 */
                if (BonusHelper.canShowBonus()) {
                    setOnLongClickListener {
                        mCallback.onStartBonus()
                        // Returning true consumes the long press, so Android does not also deliver
                        // the search click for the same touch.
                        true
                    }
                }
                onClick {
                    mCallback.onSearchClick()
                }
                setImageResource(R.drawable.ic_icon_calvaza_emblem_small)
            }.lparams(context.dimen(R.dimen.bookstore_logo_width),
                    WRUIHelper.getDrawableHeight(context.dimen(R.dimen.bookstore_logo_width), 4.375F)) {
                // Centres the emblem in the frame, but the uneven padding moves that centre 8dp to
                // the right of the screen's middle.
                gravity = Gravity.CENTER
            }
            // Taps in the padding around the emblem also open search, so the whole row acts as one
            // target.
            onClick {
                mCallback.onSearchClick()
            }
        }

        return VH(itemView)
    }
}
