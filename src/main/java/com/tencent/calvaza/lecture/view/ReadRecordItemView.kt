/*
 * Fills one reading-record row with a cover, a title line and an info line, using one of three
 * render paths. render branches on the record type and, for type 0, on the book type. The chosen
 * method sets the cover's center icon, loads or renders the cover, and writes both text views. The
 * child views are resolved through bindView delegates against the layout that init inflates, so
 * render must only run after construction.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.n
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.model.ReadRecordIntegration
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.base.bindView

class ReadRecordItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val mCoverView: BookCoverView by bindView(R.id.book_cover)
    private val mRecordTitleView: WRQQFaceView by bindView(R.id.read_record_title)
    private val mRecordInfoView: WRQQFaceView by bindView(R.id.read_record_info)

    init {
        // Lets children draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.read_record_list_item, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
        setBackground(n.z(context, R.attr.qmui_s_list_item_bg_with_border_none))
        // Horizontal padding comes from a dimension resource; top and bottom both use f.t(context,
        // 10).
        setPadding(padding, f.t(context, 10),
                padding, f.t(context, 10))
    }

    fun render(readRecordIntegration: ReadRecordIntegration, imageFetcher: ImageFetcher) {
        // Record type 0 is a normal read, 1 a lecture
        when(readRecordIntegration.readRecord.type){
            0 -> {
                // Book types 3 and 4 are MP / 企鹅号 articles
                when(readRecordIntegration.book.type){
                    3,
                    4 -> renderMp(readRecordIntegration, imageFetcher)
                    else -> renderNormal(readRecordIntegration, imageFetcher)
                }
            }
            1 -> renderLecture(readRecordIntegration, imageFetcher)
        }
    }

    private fun renderMp(readRecordIntegration: ReadRecordIntegration, imageFetcher: ImageFetcher) {
        val book = readRecordIntegration.book
        val readRecord = readRecordIntegration.readRecord
        mCoverView.showCenterIcon(0, 0)
        mCoverView.renderArticleOrNormalCover(book, imageFetcher, null);

        // Book type 3 takes its label from a string resource; any other type reaching here uses
        // the literal label.
        val typeStr = if (book.type == 3) {
                context.getString(R.string.mp_name)
            } else {
                "企鹅号"
            }
        // The record's own title is used only when both reviewId and mpTitle are non-empty. For
        // example, mpTitle "A" on book "B" gives title A and info "B · " followed by the label.
        // Otherwise the book title becomes the title and the label stands alone.
        if (readRecord.reviewId.isNullOrEmpty() || readRecord.mpTitle.isNullOrEmpty()) {
            mRecordTitleView.text = book.title
            mRecordInfoView.text = typeStr
        } else {
            mRecordTitleView.text = readRecord.mpTitle
            mRecordInfoView.text = "${book.title} · $typeStr"
        }
    }

    private fun renderLecture(
            readRecordIntegration: ReadRecordIntegration,
            imageFetcher: ImageFetcher
    ) {
        readRecordIntegration.run {
            val book = this.book
            val playingAudioItem = AudioPlayService.getCurrentAudioItem()
            // Counts as playing only when global playback is active, not paused, and the current
            // audio item belongs to this book; a null item means not playing.
            val isGlobalPlaying = AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused() && null != playingAudioItem && book.bookId == playingAudioItem.bookId
            // Icon 2 while this book is playing, otherwise 1
            val type: Int = if (isGlobalPlaying) {
                2
            } else {
                1
            }
            mCoverView.showCenterIcon(type, 0)
            imageFetcher.getCover(book.cover, Covers.Size.Small, mCoverView.coverView)

            // A non-null review title wins, even an empty one; only a null title falls through to
            // the chapter lookup.
            if (review.title != null) {
                mRecordTitleView.text = review.title
                mRecordInfoView.text = book.title
            } else {
                val chapterService = WRKotlinService.of(ChapterService::class.java)

                // Chapters are fetched directly during render, keyed by chapter uid.
                val chapters: SparseArray<Chapter> = chapterService.getChapters(book.bookId)
                // Without TTS progress or a chapter uid the key falls back to 0. If no chapter is
                // stored under the key, the row shows the book title and the author, as
                // renderNormal does.
                chapters.get(this.readRecord.ttsProgress?.chapterUid ?: 0)?.let {
                    mRecordTitleView.text = it.title
                    mRecordInfoView.text = book.title
                } ?: run {
                    mRecordTitleView.text = book.title
                    mRecordInfoView.text = book.author
                }
            }
        }
    }

    private fun renderNormal(
            readRecordIntegration: ReadRecordIntegration,
            imageFetcher: ImageFetcher
    ) {
        readRecordIntegration.run {
            val book = this.book
            // Plain books get center icon 0 and show only the title and the author.
            mCoverView.showCenterIcon(0, 0)
            imageFetcher.getCover(book.cover, Covers.Size.Small, mCoverView.coverView)
            mRecordTitleView.text = book.title
            mRecordInfoView.text = book.author
        }
    }

}
