/*
 * Shows one lecture chapter as a list row. render() stores the chapter, builds the title, decides
 * from the book's state whether the chapter must be paid for, sets the two flags and the lock
 * icon, and returns that decision. renderTitle() only shows the title built by the last render()
 * call, so it is empty until render() has run. getAudioId() and renderLastPlay() both work on the
 * stored chapter.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.util.WRUIUtil

class ChapterListItemView(context: Context) : BaseListItemView(context) {

    private var title = ""

    var chapter: LectureChapter? = null

    /**
     * 试读纸书中该章节需付费
     */
    var trailChapter = false

    /**
     * 下架书中该章节需付费
     */
    var chapterSoldOut = false

    /**
     * A limited-free book never needs payment; otherwise the chapter index, price and paid state
     * decide.
     */
    private fun isChapterNeedPay(chapter: LectureChapter, book: Book?): Boolean {
        if (BookHelper.isLimitedFree(book)) {
            return false
        }
        if (!BookHelper.isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid)) {
            return false
        }

        return true
    }

    override fun getAudioId(): String? {
        // Gives an empty string, not null, when no chapter is set.
        return chapter?.let { it.id.toString() } ?: ""
    }

    override fun setAudioId(id: String?) {}

    override fun renderLastPlay(endTime: Int) {
        // When chapter is null the safe call skips the write, so the base class still renders the
        // time.
        if (chapter == null || chapter!!.lastPlayTime != endTime) chapter?.lastPlayTime = endTime
        super.renderLastPlay(endTime)
    }

    override fun renderTitle() {
        titleTextView.text = title
    }

    fun render(chapter: LectureChapter, book: Book?, bookExtra: BookExtra?): Boolean {
        this.chapter = chapter
        title = WRUIUtil.getUIChapterString(context, chapter, BookHelper.isEPUB(book))

        // 是否收费
        val needPay = when {
            // Order matters: a trial paper book that is also sold out takes this branch, not the
            // sold-out rules.
            BookHelper.isTrailPaperBook(book) -> // 判断试读条件是否满足
                isChapterNeedPay(chapter, book)
            // Sold-out books: whole-book purchase uses the normal chapter check, an unbought
            // per-unit book always needs payment, and a bought one never does.
            BookHelper.isSoldOut(book) ->
                when {
                    !BookHelper.isBuyUnitBook(book) -> // 下架书整本购买
                        isChapterNeedPay(chapter, book)
                    !BookHelper.isPaid(book) -> // 下架书单篇购买但是不是已购
                        true
                    else ->
                        false
                }
            MemberShipPresenter.canBookFreeReading(book, bookExtra) -> false // 判断是否可免费读，包月中
            else ->
                isChapterNeedPay(chapter, book)
        }

        // Both flags are reset on every render, so a reused row keeps no state from its previous
        // chapter.
        chapterSoldOut = false
        trailChapter = false
        if (needPay) {
            if (BookHelper.isTrailPaperBook(book)) {
                trailChapter = true
                displayLockIcon(needPay)
            } else if (BookHelper.isSoldOut(book)) {
                chapterSoldOut = true
                // Sold-out chapters are flagged but show no lock.
                displayLockIcon(false)
            } else {
                displayLockIcon(needPay)
            }
        } else {
            displayLockIcon(false)
        }
        return needPay
    }
}
