/*
 * Builds a reader layout for read-only use, which adds an inflated action frame wired to the
 * layout's action handler unless it is built in best-mark mode. Touch events are offered to a
 * status-bar handler first, then to the child views, then to the gesture detector. The top banner
 * and best-mark hooks are left empty, so no banner is attached and best-mark catalog or foot bar
 * requests have no effect.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touch.StatusBarTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderReadOnlyActionFrame
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView
import com.tencent.calvaza.reader.cursor.WRReaderCursor

open class OnlyReadReaderLayout @JvmOverloads constructor(context: Context, cursor: WRReaderCursor,
          bestMarkMode: Boolean = false, readConfig: ReadConfigInterface, attrs: AttributeSet? = null,
          defStyleAttr: Int = 0)
    : BaseReaderLayout(context, cursor, readConfig, attrs, defStyleAttr) {
    override val contextFetcher: Context
        get() = context

    /**
     * These are kept only to satisfy the base contract, and nothing in this class assigns them.
     */
    override var mLastRenderData: ReaderTopBannerRenderData? = null
    override var mTopBannerView: ReaderTopBannerView? = null

    /**
     * Inflated on first access. The init block touches it only outside best-mark mode, but
     * setReaderActionHandler always does, so the frame is created in that mode too, just never
     * added.
     */
    protected val mReadOnlyActionFrame: ReaderReadOnlyActionFrame by lazy {
        val actionFrame = LayoutInflater.from(context).inflate(R.layout.reader_readonly_action_frame, this, false) as ReaderReadOnlyActionFrame
        actionFrame.setReaderActionHandler(mActionHandler)
        actionFrame.visibility = View.VISIBLE
        actionFrame
    }

    init {
        // The read-only action frame is not shown in best-mark mode
        if (!bestMarkMode) {
            addView(mReadOnlyActionFrame)
        }
    }

    override fun getTouchCandidates(): Array<TouchInterface> {
        return arrayOf(StatusBarTouchHandler(context), TouchHandler.WrapChildrenView(this), mGestureDetector)
    }

    /**
     * Banners would be parented to this layout itself, but addTopBannerView here attaches nothing.
     */
    override val mTopBannerParentView: ViewGroup get() = this

    override fun setReaderActionHandler(handler: PageViewActionDelegate) {
        super.setReaderActionHandler(handler)
        mReadOnlyActionFrame.setReaderActionHandler(mActionHandler)
    }

    override fun notifyActionFrameTopBarChanged() {
    }

    override fun addTopBannerView(topBannerView: ReaderTopBannerView) {
    }

    override fun showBestMarkCatalog(currentIndex: Int, bestMarks: List<RangedBestMarkContent>, book: Book) {
    }

    override fun showBestMarkFootBar(show: Boolean) {
    }

    override fun showBestMarkFootBar(currentBestMarkId: String?, bestMarks: List<RangedBestMarkContent>?) {}
}
