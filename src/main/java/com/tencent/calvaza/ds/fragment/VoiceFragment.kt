/*
 * Shows a book's text-to-speech voices in a bordered card above a close button; tapping a voice
 * calls onItemClick and then leaves the fragment. initDataSource reads the voices and the current
 * voice on the IO dispatcher and posts both to the shared adapter on the main dispatcher.
 * onCreateView builds the views: the close button is pinned near the bottom, the card sits between
 * the top and that button, and inside the card the list sits above a paging bar.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.util.isSmallDevice
import kotlinx.coroutines.launch

class VoiceFragment(
    val bookId: String,
    val onItemClick: (TTSVoice) -> Unit = {}
): CalvaZaFragment() {
    // Each view gets a generated id because the constraints below refer to other views by id, such
    // as mBottomBar.id and closeBtn.id.
    private val rootContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    private val contentContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        radius = dip(16)
        borderWidth = dip(1)
        borderColor = Color.BLACK
    }
    private val recyclerView = WRRecyclerView(context).apply {
        id = QMUIViewHelper.generateViewId()
        overScrollMode = View.OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
    }
    // The bar starts hidden; the layout listener in onCreateView shows it only when the list
    // overflows.
    private val mBottomBar = BottomBar(context).apply {
        id = QMUIViewHelper.generateViewId()
        visibility = View.GONE
    }
    // A chosen voice is passed to the caller first, and then the fragment pops itself off the back
    // stack.
    internal val adapter = VoiceAdapter(context) {
        onItemClick(it)
        popBackStack()
    }

    private val closeBtn = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.close_btn_bg)
    }

    override fun initDataSource() {
        super.initDataSource()
        // If loginStatusScopeNullable is null, nothing loads and the list stays as the adapter
        // starts.
        loginStatusScopeNullable?.launch(dispatcher.io) {
            val voiceData = AlbumService.getLocalBookVoices(bookId)
            // A null result leaves the list unchanged, but the current voice is still read and
            // marked.
            voiceData?.let {
                launch(dispatcher.main) {
                    adapter.updateList(it)
                }
            }
            // This call blocks, so it runs here on the IO coroutine rather than on the main
            // thread.
            val currentVoice = TTSService.blockingGetTTSVoice()
            launch(dispatcher.main) {
                adapter.updateCurrentChooseVoice(currentVoice)
            }

        }
    }

    override fun onCreateView(): View {
        closeBtn.onClick {
            popBackStack()
        }
        recyclerView.adapter = this@VoiceFragment.adapter
        this.recyclerView.layoutManager =
            MatchParentLinearLayoutManager(context)

        // The close button is a 60dp square, centred horizontally, with its bottom edge 76dp above
        // the root's bottom.
        rootContainer.addView(closeBtn, ConstraintLayout.LayoutParams(dip(60), dip(60)).apply {
            bottomMargin = dip(76)
            alignParentHor()
            bottomToBottom = constraintParentId
        })
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // The first item gets 12dp above it and the last gets 12dp below it; a list of one
                // item gets both.
                if (childAdapterPosition == 0) {
                    outRect.top = dip(12)
                }
                if (childAdapterPosition == state.itemCount - 1) {
                    outRect.bottom = dip(12)
                }
            }
        })
        // Show the paging bar only while the list can scroll
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
            val newBtnStatus = recyclerView.canScrollVertically(-1)
                    || recyclerView.canScrollVertically(1)
            // The listener runs on every layout pass, so visibility is reassigned only when the
            // state actually changes.
            if (newBtnStatus != (mBottomBar.visibility == View.VISIBLE)) {
                mBottomBar.visibility = if (newBtnStatus) View.VISIBLE else View.GONE
            }
        }

        mBottomBar.addPagingButtonToScrollView(recyclerView)

        contentContainer.addView(mBottomBar, ConstraintLayout.LayoutParams(
            matchParent, wrapContent).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        })

        // With wrapContent and constrainedHeight, the list grows with its items but never past the
        // top of the bottom bar, and beyond that it scrolls.
        contentContainer.addView(recyclerView, ConstraintLayout.LayoutParams(
            matchParent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
            bottomToTop = mBottomBar.id
            constrainedHeight = true
        })

        rootContainer.addView(contentContainer, ConstraintLayout.LayoutParams(
            matchParent, wrapContent).apply {
            bottomToTop = closeBtn.id
            topToTop = constraintParentId
            alignParentHor()
            // On a small device each side gets a 34dp margin, otherwise 68dp; the card's height is
            // capped between top and close button with 20dp gaps.
            val margin = if (isSmallDevice(context)) dip(34) else dip(68)
            leftMargin = margin
            rightMargin = margin
            constrainedHeight = true
            topMargin = dip(20)
            bottomMargin = dip(20)
        })
        return rootContainer
    }
}
