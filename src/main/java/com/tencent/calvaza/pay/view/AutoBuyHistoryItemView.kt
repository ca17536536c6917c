/*
 * Renders one auto-buy history row on top of the inherited cover, title, badge and info views. The
 * constructor adds a close button at the row's right edge and re-anchors the title so it ends
 * before the button. render fills the cover, title, badge and summary line from an AutoBuyHistory,
 * logs an exposure event, and stores the list position in the tag of both the button and the row.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.AutoBuyHistory
import com.tencent.calvaza.ui.WRButton
import com.tencent.calvaza.ui.kotlin.alignParentVer
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent

class AutoBuyHistoryItemView(context: Context): MeCommonInfoItemView(context){

    /**
     * This 28dp value sets both the button's layout height and, halved, the second argument to
     * setButtonType.
     */
    private val closeAutoBuyBtnHeight: Int = dip(28)
    val closeAutoBuyBtn: WRButton

    init{
        // The generated id lets the title's rightToLeft constraint below refer to this button.
        closeAutoBuyBtn = WRButton(context).apply {
            id = QMUIViewHelper.generateViewId()
            setButtonType(1, closeAutoBuyBtnHeight/2)

            val sidePadding = dip(15)
            setPadding(sidePadding, 0, sidePadding, 0)

            minWidth  = dip(64)

            textSize  = 13F

            setText(R.string.close_with_space)
        }

        addView(closeAutoBuyBtn, ConstraintLayout.LayoutParams(matchParent, closeAutoBuyBtnHeight).apply {
            alignParentVer()
            // Anchors the button to the parent's right edge, so it sits at the row's trailing end.
            rightToRight = constraintParentId
        })
        // the title now ends at the close button instead of the parent
        (titleView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // -1 is ConstraintLayout's UNSET value; it removes the old right-to-parent link so
            // that only the link to the button's left edge stays.
            rightToRight = -1
            rightToLeft = closeAutoBuyBtn.id
            rightMargin = dip(14)
        }
    }

    fun render(his: AutoBuyHistory, position:Int){
        WRImgLoader.getInstance()
                .getCover(context, his.book.cover, Covers.Size.Small)
                .into(CoverTarget(coverView))

        // Type 1 puts the user's name before the book title, type 2 puts the book's author, and
        // both show the play badge; any other type shows only the plain title.
        when (his.type){
            1 -> {
                titleView.text = "${his.user.name} · 讲解《${his.book.title}》"
                coverIcon.imageResource = R.drawable.icon_book_cover_audio_play_small
                coverIcon.visibility = View.VISIBLE
            }
            2 -> {
                titleView.text = "${his.book.author} · 有声小说《${his.book.title}》"
                coverIcon.imageResource = R.drawable.icon_book_cover_audio_play_small
                coverIcon.visibility = View.VISIBLE
            }
            else ->{
                titleView.text = his.book.title
            }
        }
        // Logging happens only when bookId is non-empty. Types 1 and 2 pass the bookId as the
        // second argument of the lecture exposure call; other types pass it as the third argument
        // of the book-detail call.
        his.book?.apply {
            if (!Strings.isNullOrEmpty(this.bookId)){
                when(his.type){
                    1,
                    2 ->{
                        OsslogCollect.logBookLectureExposure(OssSourceFrom.BuyHistory, his.book.bookId, "")
                    }
                    else -> {
                        OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BuyHistory, "", his.book.bookId)
                    }
                }
            }
        }
        // replace swaps every "%s" in the chapters string for the count; for count 5 and "%s
        // chapters" this gives "5 chapters ". The total-pay label, the price from regularizePrice
        // and the coin label are then appended with no separators.
        infoView.text = "${context.getString(R.string.auto_buy_chapters).replace("%s", "${his.count}")} " +
                "${context.getString(R.string.auto_buy_total_pay)}" +
                "${WRUIUtil.regularizePrice(his.price)}" +
                "${context.getString(R.string.auto_buy_total_pay_coin)}"

        // Both views carry the same position, so whichever one is clicked, the row index can be
        // read back from its tag.
        closeAutoBuyBtn.tag = position
        this.tag = position
    }
}
