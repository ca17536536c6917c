/*
 * Renders one row of a consume history list: a title, a cover, a time line, a signed amount with a
 * currency label and an optional split/expiry line beside it. The row builds on an inherited item
 * view's titleView, infoView, coverView and coverIcon. render stores the record and fills each
 * part in turn. It then fixes priceTypeTv's bottom constraint from expireDateTv's visibility, so
 * setPrice must run before that step. Clicks read the stored record and reach the ActionListener
 * only when isClickable holds and setActionListener has been called. recycle clears only the cover
 * image.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.d.r
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ConsumeRecord
import com.tencent.calvaza.pay.model.ConsumeRecordType
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import moai.core.utilities.Maths

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg

class ConsumeRecordItemView(context: Context) : MeCommonInfoItemView(context), Recyclable {

    /**
     * Set by every render call and read by the click listener, so it is null before the first
     * render and after render(null).
     */
    private var mConsumeRecord: ConsumeRecord? = null
    /**
     * Color for incoming amounts; setPrice switches to negativeColor for spends and for amounts
     * that round to zero.
     */
    private val positionColor = ContextCompat.getColor(context, R.color.config_color_blue)
    private val negativeColor = ContextCompat.getColor(context, R.color.config_color_gray_2)
    /**
     * Amount text such as "-3.00" or "0.00"; placed left of the Space that sits beside
     * priceTypeTv.
     */
    private val priceTv = WRQQFaceView(context).apply {
        id = r.generateViewId()
        setTextSize(cd.F(context, 16))
        setTextColor(positionColor)
        setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium))
    }
    /**
     * Currency label next to the amount; hidden whenever the amount rounds to zero.
     */
    private val priceTypeTv = WRQQFaceView(context).apply {
        id = r.generateViewId()
        setTextSize(cd.F(context, 11))
        setTextColor(positionColor)
        setTypeface(Typeface.DEFAULT_BOLD)
    }
    /**
     * Split/expiry line under the label; visible only when setPrice builds a non-blank string for
     * it.
     */
    private val expireDateTv = WRQQFaceView(context).apply {
        id = r.generateViewId()
        setTextSize(cd.F(context, 10))
        setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_6))
    }

    /**
     * Tracks the leftmost edge of priceTv and expireDateTv, so the title can stop before whichever
     * of them reaches further left.
     */
    private val barrier = Barrier(context).apply {
        id = r.generateViewId()
        type = Barrier.LEFT
        referencedIds = intArrayOf(priceTv.id, expireDateTv.id)
    }

    init {
        // priceTypeTv and expireDateTv form a packed vertical chain on the parent's right edge;
        // render rewrites priceTypeTv's bottom constraint on each bind.
        addView(priceTypeTv, ConstraintLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
            rightToRight = constraintParentId
            topToTop = constraintParentId
            topToBottom = expireDateTv.id
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })

        addView(expireDateTv, ConstraintLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
            rightToRight = constraintParentId
            topToBottom = priceTypeTv.id
            bottomToBottom = constraintParentId
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            topMargin = cd.E(context, 6)
        })

        // Empty spacer left of priceTypeTv and just below its bottom; priceTv aligns its bottom to
        // it, which keeps a gap between amount and label.
        val space = Space(context).apply { id = r.generateViewId() }
        addView(space, ConstraintLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
            rightToLeft = priceTypeTv.id
            topToBottom = priceTypeTv.id
            rightMargin = cd.E(context, 6)
            topMargin = cd.E(context, 1)
        })

        addView(priceTv, ConstraintLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
            rightToLeft = space.id
            bottomToBottom = space.id
        })

        addView(barrier)

        (titleView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            rightToRight = ConstraintLayout.LayoutParams.UNSET
            rightToLeft = barrier.id
            rightMargin = cd.E(context, 14)
        }

        // Does nothing without a stored record, a listener and a non-empty bookId.
        setOnClickListener {
            mConsumeRecord?.let { record ->
                if (isClickable(record)) {
                    when (record.type) {
                        ConsumeRecordType.LECTURE.value -> {
                            // reviewId falls back to an empty string when the record has no
                            // reviewPayRecord.
                            mActionListener?.gotoBookLecture(record.bookId, record.reviewPayRecord?.reviewId ?: "")
                        }
                        ConsumeRecordType.REWARD.value -> {
                            // A reward with no reviewId ignores the click even though the row is
                            // enabled.
                            if (!record.reviewPayRecord?.reviewId.isNullOrEmpty()) {
                                mActionListener?.gotoArticle(record.reviewPayRecord.reviewId)
                            }
                        }
                        else -> mActionListener?.gotoBookDetail(record.book)
                    }
                }
            }
        }
    }

    /**
     * Texts and price views keep their old values until the next render.
     */
    override fun recycle() {
        coverView.setImageDrawable(null)
    }

    private var mActionListener: ActionListener? = null

    fun setActionListener(actionListener: ActionListener){
        mActionListener = actionListener
    }

    interface ActionListener{
        fun gotoBookDetail(book: Book)
        fun gotoBookLecture(bookId: String, reviewId: String)
        fun gotoArticle(articleId: String)
    }

    /**
     * A null record only disables the row and returns, so the views keep whatever the previous
     * render set.
     */
    fun render(consumeRecord: ConsumeRecord?, imageFetcher: ImageFetcher) {
        mConsumeRecord = consumeRecord
        if (consumeRecord == null) {
            isEnabled = false
            return
        }
        setTitle(consumeRecord)
        setCover(consumeRecord, imageFetcher)
        renderTimeView(consumeRecord)
        setPrice(consumeRecord)
        (priceTypeTv.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            if (expireDateTv.visibility == View.VISIBLE) {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                bottomToTop = expireDateTv.id
            } else {
                bottomToBottom = constraintParentId
                bottomToTop = ConstraintLayout.LayoutParams.UNSET
            }
        }
        // Exposure is logged on every bind of an enabled row, so a reused view logs again. Lecture
        // records log a lecture exposure, other types with a value up to GIFT's log a book detail
        // exposure, and higher values log nothing.
        isEnabled = isClickable(consumeRecord)
        if (isEnabled) {
            val type = consumeRecord.type
            when {
                type == ConsumeRecordType.LECTURE.value -> OsslogCollect.logBookLectureExposure(OssSourceFrom.ConsumeHistory, consumeRecord.bookId, "")
                type <= ConsumeRecordType.GIFT.value -> OsslogCollect.logNewBookDetailExposure(OssSourceFrom.ConsumeHistory, "", consumeRecord.bookId)
            }
        }
    }

    /**
     * Three reviewIds give the prefix "共3章 · " before the formatted time; no reviewIds gives the
     * time alone.
     */
    private fun renderTimeView(consumeRecord: ConsumeRecord) {
        var tag = ""
        if (consumeRecord.reviewPayRecord?.reviewIds?.isNotEmpty() == true) {
            tag = "共${consumeRecord.reviewPayRecord.reviewIds.size}章 · "
        }
        tag += BookHelper.formatUpdateTime(consumeRecord.time, false)

        when (consumeRecord.type) {
            ConsumeRecordType.REFUND.value, ConsumeRecordType.GIFT.value -> {
                // A refund with count 2 appends two spaces, the refund label and " 2 本"; other
                // types add nothing.
                tag += "  " + resources.getString(if (consumeRecord.type == ConsumeRecordType.REFUND.value) R.string.pay_consume_history_type_refund else R.string.pay_consume_history_type_present) + " ${consumeRecord.count} 本"
            }
        }
        infoView.text = tag
    }

    private fun setPrice(consumeRecord: ConsumeRecord) {

        // Amounts are stored as integer hundredths: price 350 becomes 3.5.
        val isTypeCostMoney = isTypeCostMoney(consumeRecord.type)
        val price = consumeRecord.price * 1.0f / 100
        val gift = consumeRecord.gift * 1.0f / 100
        // When the rounded price is zero, the text is "0.00" with no sign, the label is hidden and
        // the color is gray.
        val isFeeNotZero = Maths.round2(price) != 0.0

        val priceStr = if (isFeeNotZero) {
            (if (isTypeCostMoney) "-" else "+") + WRUIUtil.regularizePrice(price)
        } else {
            "0.00"
        }
        priceTv.text = priceStr

        if (isFeeNotZero) {
            // Collage buy and collage refund always show 充值币. A member buy shows 充值币 only when the
            // card has a coupon id and otherwise an empty label. Other types with gift > 0 show 书币
            // when price exceeds gift and 赠币 when it does not; with no gift they show 充值币.
            val type = if (consumeRecord.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || consumeRecord.type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value) {
                "充值币"
            } else if (consumeRecord.type == ConsumeRecordType.MEMBER_BUY.value) {
                if (consumeRecord.hisCard.couponId.isNullOrEmpty()) {
                    ""
                } else {
                    "充值币"
                }
            } else if (consumeRecord.gift > 0 && consumeRecord.price > consumeRecord.gift) {
                "书币"
            } else if (consumeRecord.gift > 0) {
                "赠币"
            } else {
                "充值币"
            }
            priceTypeTv.text = type
            priceTypeTv.visibility = View.VISIBLE
        } else {
            priceTypeTv.visibility = View.GONE
        }

        // Gray for zero amounts and for spends, blue for incoming amounts.
        val color = if (!isFeeNotZero || isTypeCostMoney) {
            negativeColor
        } else {
            positionColor
        }

        priceTv.setTextColor(color)
        priceTypeTv.setTextColor(color)

        // Built only when the gift part is positive. For price 500 and gift 200 the split reads
        // regularizePrice(3.0) + "充值币 " + regularizePrice(2.0) + "赠币". The split is skipped when
        // price does not exceed gift.
        var expireDateStr = ""
        if (gift > 0) {
            if (price > gift) {
                expireDateStr += "%1\$s充值币 %2\$s赠币".format(WRUIUtil.regularizePrice(price-gift), (WRUIUtil.regularizePrice(gift)))
            }
            // The expiry text is appended right after the split with no separator. It is skipped
            // when expiringTime is null or its time is not positive.
            consumeRecord.expiringTime?.apply {
                if (time > 0) {
                    expireDateStr += BookHelper.formatUpdateTime(this, false) + "过期"
                }
            }
        }

        if (expireDateStr.isNotBlank()) {
            expireDateTv.visibility = View.VISIBLE
            expireDateTv.text = expireDateStr
            r.w(priceTypeTv, cd.E(context, 8))
        } else {
            expireDateTv.visibility = View.GONE
            r.w(priceTypeTv, 0)
        }
    }

    /**
     * Exactly these seven types count as spends and get a "-" sign; every other type, including
     * DEPOSIT, REFUND and MEMBER_COLLAGE_REFUND, shows as "+".
     */
    private fun isTypeCostMoney(type: Int): Boolean {
        return type == ConsumeRecordType.PAY.value
                || type == ConsumeRecordType.GIFT.value
                || type == ConsumeRecordType.GIFT_EXPIRE.value
                || type == ConsumeRecordType.LECTURE.value
                || type == ConsumeRecordType.REWARD.value
                || type ==  ConsumeRecordType.MEMBER_COLLAGE_BUY.value
                || type == ConsumeRecordType.MEMBER_BUY.value
        }

    /**
     * A non-empty name wins over every type rule; otherwise the first matching branch sets the
     * title. A record that matches none and has no bookId gets an empty title.
     */
    private fun setTitle(consumeRecord: ConsumeRecord) {
        val type = consumeRecord.type
        var bookTitle: String = ""
        var tag: String = ""

        if (!consumeRecord.name.isNullOrEmpty()) {
            bookTitle = consumeRecord.name
        } else if (type == ConsumeRecordType.DEPOSIT.value) {
            bookTitle = resources.getString(R.string.pay_deposit_no_space)
        } else if(type == ConsumeRecordType.RED_PACKET.value){
            bookTitle = resources.getString(R.string.pay_consume_record_gift)
        } else if (type == ConsumeRecordType.GIFT_EXPIRE.value) {
            bookTitle = resources.getString(R.string.pay_consume_record_gift_expire)
        } else if (type == ConsumeRecordType.TIME_EXCHANGE.value) {
            bookTitle = resources.getString(R.string.read_time_exchange)
        } else if (type == ConsumeRecordType.LECTURE.value) {
            // A lecture without reviewPayRecord keeps an empty title. lectureType 0 uses the 讲解
            // wording, and any other value uses the 有声小说 wording.
            if (consumeRecord.reviewPayRecord != null) {
                if (consumeRecord.reviewPayRecord.lectureType == 0) {
                    tag = "${consumeRecord.reviewPayRecord.author.name} · 讲解《${consumeRecord.title}》"
                } else {
                    tag = "${consumeRecord.reviewPayRecord.author.name} · 有声小说《${consumeRecord.title}》"
                }
                bookTitle = tag
            }

        } else if (type == ConsumeRecordType.REWARD.value) {
            consumeRecord.reviewPayRecord?.let {
                bookTitle = "打赏《${it.title}》"
            }
        } else if (type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value) {
            bookTitle = "无限卡" + (consumeRecord.hisCard?.name ?: "") + "拼团"
        } else if (type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value) {
            bookTitle = "无限卡" + (consumeRecord.hisCard?.name ?: "") + "拼团退款"
        } else if (type == ConsumeRecordType.MEMBER_BUY.value) {
            bookTitle = "无限卡" + (consumeRecord.hisCard?.name ?: "")
        } else if (type == ConsumeRecordType.STORY_READ_GIFT.value) {
            bookTitle = "故事阅读鼓励赠币"
        } else if (!consumeRecord.bookId.isNullOrEmpty()) {
            bookTitle = consumeRecord.title
            // For chapterIds "1-3,5" the title becomes title + " 共4章".
            if (!consumeRecord.chapterIds.isNullOrEmpty()) {
                tag = countChapters(consumeRecord.chapterIds)
                bookTitle += " ${tag}"

            }
        }
        titleView.text = bookTitle
    }

    /**
     * Cover priority is picUrl, then a fixed icon per type, then the cover URL. If none applies,
     * coverView keeps its previous image unless recycle cleared it.
     */
    private fun setCover(consumeRecord: ConsumeRecord, imageFetcher: ImageFetcher) {
        val type = consumeRecord.type
        if (!consumeRecord.picUrl.isNullOrEmpty()) {
            imageFetcher.getCover(consumeRecord.picUrl, Covers.Size.Small, CoverTarget(coverView as ImageView))
        } else if (type == ConsumeRecordType.RED_PACKET.value || type == ConsumeRecordType.STORY_READ_GIFT.value) {
            coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bookcover_free_coin))
        } else if (type == ConsumeRecordType.DEPOSIT.value) {
            coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bookcover_top_up))
        } else if (type == ConsumeRecordType.GIFT_EXPIRE.value) {
            coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_book_cover_expire))
        } else if (type == ConsumeRecordType.TIME_EXCHANGE.value) {
            coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bookcover_time_exchange))
        } else if (type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value || type == ConsumeRecordType.MEMBER_BUY.value) {
            coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bookcover_vip))
        } else if (!consumeRecord.cover.isNullOrEmpty()) {
            imageFetcher.getCover(consumeRecord.cover, Covers.Size.Small, CoverTarget(coverView as ImageView))
        }
        // The play/pause overlay reflects AudioUIHelper's state at render time only; it changes
        // when the row is rendered again.
        if (type == ConsumeRecordType.LECTURE.value && consumeRecord.reviewPayRecord != null) {
            if (AudioUIHelper.isReviewPlaying(consumeRecord.reviewPayRecord.reviewId)) {
                cg.b(coverIcon as ImageView, R.drawable.icon_book_cover_audio_pause_small)
            } else {
                cg.b(coverIcon as ImageView, R.drawable.icon_book_cover_audio_play_small)
            }
            coverIcon.visibility = View.VISIBLE
        } else {
            coverIcon.visibility = View.GONE
        }
    }

    // chapter ids are comma-separated, each either a single id or a "start-end" range
    private fun countChapters(s: String): String {
        val array = s.split(",")
        var count = 0
        // Each comma part "a-b" adds b - a + 1 and a plain id adds 1, so "2-4,7" counts 4. split
        // always yields at least one part, so an empty string counts as 1. A non-numeric range
        // bound makes toInt throw NumberFormatException.
        s.split(",").forEach { chapter ->
            val chapterStartToEndId = chapter.split("-")
            if (chapterStartToEndId.size > 1) {
                count += chapterStartToEndId[1].toInt() - chapterStartToEndId[0].toInt() + 1
            } else if (chapterStartToEndId.size == 1) {
                count += 1
            }
        }
        // Exactly one chapter is labelled by ChapterIndex.getPrefix on the raw string instead of
        // by a count.
        return if (count == 1) {
            ChapterIndex.getPrefix(s)
        } else {
            "共${count}章"
        }
    }

    /**
     * Drives both click routing and the enabled state in render, so rows without a bookId are
     * disabled and log no exposure.
     */
    internal fun isClickable(item: ConsumeRecord): Boolean {
        return !item.bookId.isNullOrEmpty()
    }
}
