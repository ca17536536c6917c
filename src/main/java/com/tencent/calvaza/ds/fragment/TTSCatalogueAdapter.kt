/*
 * Shows a book's chapters as a RecyclerView list of TTSCatalogueView rows and marks which row is
 * checked and which is playing. updateData stores the chapters and builds a ChapterVO cache that
 * both binding and clicks read by position. notifyPlayProgress stores the latest play status. The
 * listener supplies the last played track id and the initial chapter uid. Each data or status
 * change redraws every row.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.ui.recyclerview.VH

class TTSCatalogueAdapter(val context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * Passed unchanged into each row's render; assigning it does not refresh the rows by itself.
     */
    var bookWhenTTS: Book? = null
    var bookExtraWhenTTS: BookExtra? = null
    var listener: TTSCatalogueAdapterListener? = null
    /**
     * Null until notifyPlayProgress is first called, so until then no row is shown playing.
     */
    private var tracksPlayProgressInfo: TrackPlayProgressInfo? = null

    interface TTSCatalogueAdapterListener {
        fun getLatestPlayTrackId(): String?
        fun getInitChapterUid(): String?
    }

    private var bookWithChapterVO: BookWithChapterVO? = null
    /**
     * Rebuilt on every updateData; empty when the chapter list is null.
     */
    internal var cacheChapterVOList: List<ChapterVO> = emptyList()

    /**
     * The cache is mapped one to one from the same chapterList, so this count matches its size.
     */
    override fun getItemCount(): Int = bookWithChapterVO?.chapterList?.size ?: 0
    var onItemClickAction: ((View, Int, TrackListItem) -> Unit)? = null

    fun notifyPlayProgress(info: TrackPlayProgressInfo) {
        this.tracksPlayProgressInfo = info
        notifyDataSetChanged()
    }

    fun updateData(bookWithChapterVO: BookWithChapterVO) {
        this.bookWithChapterVO = bookWithChapterVO
        // Example: a chapter list of 3 yields 3 ChapterVO in the same order, so position i always
        // maps to chapter i.
        cacheChapterVOList = bookWithChapterVO.chapterList?.map {
            val item = with(ReadBookService) { it.asInfo }
            ChapterVO(item)
        } ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = cacheChapterVOList.getOrNull(position)
        val tttsCatalogueView = holder.itemView
        if (tttsCatalogueView is TTSCatalogueView && data != null) {
            val status = tracksPlayProgressInfo?.rnGetPlayStatusResult
            // Checked when it is the playing item, the last played track unless another
            // track of this album is playing, or the initial chapter before any playback
            val isChecked =
                if (status != null && status.isCurrentPlayItem(data)) {
                    true
                } else if (listener?.getLatestPlayTrackId() == data.itemId
                    && !(status != null && status.isPlaying() &&
                            status.isCurrentPlayAlbum(data))
                ) {
                    true
                } else {
                    status?.chapterUid == null &&
                            listener?.getInitChapterUid() == data.itemId
                }
            // True only for the checked row while the status reports playing; a checked row while
            // paused, or an unchecked row during playback, gets false.
            var isPlaying = status?.isPlaying() == isChecked && status?.isPlaying() == true
            tttsCatalogueView.render(
                data,
                bookWhenTTS,
                bookExtraWhenTTS,
                isChecked,
                isPlaying,
                position == itemCount - 1
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Binding only renders itemViews that are TTSCatalogueView, so every holder gets one.
        val viewHolder = VH(TTSCatalogueView(context))
        viewHolder.itemView.onClick {
            // Read at click time rather than captured here, because holders are recycled across
            // positions; it is negative when the holder is not bound.
            val position = viewHolder.bindingAdapterPosition
            if (position < 0) return@onClick
            val data = cacheChapterVOList.getOrNull(position)
            if (data == null) return@onClick

            onItemClickAction?.invoke(it, position, data)
        }
        return viewHolder
    }

    /**
     * Returns 0 whatever the data or play status.
     */
    fun currentHighLightPos(): Int {
        return 0
    }
}
