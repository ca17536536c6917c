/*
 * Builds a dialog titled for changing the lecturer, showing lecturers in a vertical recycler list
 * that fills the width. The adapter and list are built once in init and set as the dialog content.
 * setup can be called again to refresh the selected user vid and the rows. A tapped row's vid goes
 * to the listener.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context

import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.reader.container.toolbar.BaseDialogView
import com.tencent.calvaza.tts.view.SelectableRecyclerAdapter
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookLecturerListPanel(context: Context, val imageFetcher: ImageFetcher) : BaseDialogView(context) {

    private lateinit var mAdapter: SelectableRecyclerAdapter
    private lateinit var recyclerView: WRRecyclerView

    var listener: ActionListener? = null

    init {
        this.title = "换讲书人"
        mAdapter = SelectableRecyclerAdapter(context, imageFetcher).apply {
            // A missing item pair sends an empty vid, and with no listener set the tap does
            // nothing.
            onItemClickListener = { _, _, vidAndRank ->
                listener?.onClickLecturer(vidAndRank?.first ?: "")
            }
        }
        recyclerView = WRRecyclerView(context).apply {
            com.qmuiteam.qmui.arch.h.g(this, com.qmuiteam.qmui.arch.h.a(this.context, R.dimen.dialog_list_padding_top))
            layoutManager = MatchParentLinearLayoutManager(context)
            adapter = mAdapter
        }
        this.contentView = recyclerView
    }

    /**
     * Each pair holds a lecturer vid and its rank, and the click handler forwards only the first
     * element of the pair.
     */
    fun setup(userVid: String, data: List<Pair<String, LectureVidRank>>){
        mAdapter.setSelectUserVid(userVid)
        mAdapter.setData(data)
    }

    interface ActionListener{
        fun onClickLecturer(vid: String)
    }
}
