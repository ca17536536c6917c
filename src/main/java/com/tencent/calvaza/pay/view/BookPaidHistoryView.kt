/*
 * Renders one purchase-history row from a BuyHistory. renderBuyBookHistory sets the title, starts
 * the cover load with an audio badge and then fills the info line, in that order. Type 1 reads
 * book fields, and every other type takes its lecture data from reviewPayRecord. Each cover-load
 * subscription is added to a CompositeSubscription, and recycle clears it so a reused view drops
 * pending loads.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.view.View
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.BuyHistory
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import org.jetbrains.anko.imageResource
import rx.subscriptions.CompositeSubscription

class BookPaidHistoryView(context: Context) : MeCommonInfoItemView(context), Recyclable {
    fun renderBuyBookHistory(buyBookHistory: BuyHistory, fetcher: ImageFetcher) {
        setTitle(buyBookHistory)
        setCover(buyBookHistory, fetcher)
        setBuyInfo(buyBookHistory)
    }

    private fun setTitle(history: BuyHistory) {
        // For types other than 1, lectureType 0 gets the lecture suffix and any other value gets
        // the audio-novel suffix.
        if (history.type != 1) {
            if (history.reviewPayRecord.lectureType == 0) {
                titleView.text = "${history.book.title} · 讲书"
            } else {
                titleView.text = "${history.book.title} · 有声小说"
            }
        } else {
            titleView.text = history.book.title
        }
    }

    private fun setCover(history: BuyHistory, fetcher: ImageFetcher) {
        mSubscription.add(
                fetcher.getCover(history.book.cover,
                        Covers.Size.Small,
                        CoverTarget(coverView)
                                .enableFadeIn(true))
        )
        // Only type 2 shows the badge. It is the pause icon while AudioUIHelper reports the review
        // as playing and the play icon otherwise, and a null reviewPayRecord counts as not
        // playing.
        if (history.type == 2) {
            val isPlaying = if (history.reviewPayRecord != null) AudioUIHelper.isReviewPlaying(history.reviewPayRecord.reviewId) else false
            coverIcon.imageResource = if (isPlaying) R.drawable.icon_book_cover_audio_pause_small else R.drawable.icon_book_cover_audio_play_small
            coverIcon.visibility = View.VISIBLE
        } else {
            coverIcon.visibility = View.GONE
        }
    }

    private fun setBuyInfo(history: BuyHistory) {
        val infoTexts: MutableList<String?> = ArrayList()

        val authorName = when (history.type) {
            1 -> {
                history.book.author
            }
            else -> {
                // A missing record or author gives an empty string, which the filter before the
                // join drops.
                history.reviewPayRecord?.author?.name ?: ""
            }
        }
        infoTexts.add(authorName)

        // For type 1, a buyChapter of 0 means a whole-book purchase; any other value is formatted
        // as a chapter count. For other types, more than one reviewId gives that count, and
        // otherwise the record's title is used, which may be null.
        val priceInfo = if (history.type == 1) {
            if (history.buyChapter == 0) {
                resources.getString(R.string.pay_buy_whole_book)
            } else {
                String.format(resources.getString(R.string.pay_buy_chapter_num), history.buyChapter)
            }
        } else {
            if (history.reviewPayRecord?.reviewIds?.let { it.size > 1 } == true) {
                String.format(resources.getString(R.string.pay_buy_chapter_num), history.reviewPayRecord.reviewIds.size)
            } else {
                history.reviewPayRecord?.title
            }
        }
        infoTexts.add(priceInfo)

        // Serial status applies only to partial book purchases; whole-book purchases and lectures
        // yield null here.
        val statusInfo = if (history.type == 1 && history.buyChapter != 0) {
            if (history.book.finished) {
                resources.getString(R.string.book_finish)
            } else {
                resources.getString(R.string.book_serial)
            }
        } else {
            // only chapter purchases of a book show the serial status
            null
        }
        infoTexts.add(statusInfo)

        // Null and empty entries are dropped before joining. For example, author "A", "3 chapters"
        // and a null status give "A", the link mark, then "3 chapters".
        val info = infoTexts.filterNot { it.isNullOrEmpty() }.joinToString(context.resources.getString(R.string.common_link_mark))
        infoView.text = info
    }


    /**
     * Property initializers run during construction, so this exists before any render call even
     * though it is declared after the methods.
     */
    private val mSubscription = CompositeSubscription()

    override fun recycle() {
        // clear unsubscribes every held subscription but, unlike unsubscribe, leaves the composite
        // usable for the next bind.
        mSubscription.clear()
    }
}
