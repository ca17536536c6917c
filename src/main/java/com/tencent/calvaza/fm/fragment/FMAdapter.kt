/*
 * Pager adapter that shows one FMItemView page per review, and reports ten times the review count
 * as its page total when there is more than one review. Pages the pager removes are released and
 * queued in a cache, and instantiateItem takes from that cache before building a new view. The
 * review list, play state and isWeekBest flag are applied to each page when it renders. The
 * pager's update and primary-item events go to an AdapterCallback, except while a WRViewPager is
 * measuring.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.fm.FMArrayList
import com.tencent.calvaza.fm.view.FMItemView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.util.imgloader.ImageFetcher
import java.util.ArrayList
import java.util.LinkedList

class FMAdapter(
        private val mCurrentAudioIterable: FMAudioIterable,
        private val mAudioPlayContext: AudioPlayContext,
        private val mImageFetcher: ImageFetcher
) : PagerAdapter() {
    var reviews: List<ReviewWithExtra> = ArrayList()
        private set
    var itemCallback: FMItemView.FMItemCallback? = null
    var checkMode = false
    var adapterCallback: AdapterCallback? = null
    /**
     * Changing the flag calls notifyDataSetChanged, and since getItemPosition returns
     * POSITION_NONE, every page is rebuilt and rendered with the new value.
     */
    var isWeekBest: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    private var mPlayingColumnId: String? = null
    private var mIsPlayingDefaultColumn = true
    private val mViewCache = LinkedList<FMItemView>()
    /**
     * Actual review count, unlike getCount, which can be ten times larger.
     */
    val realCount: Int
        get() = reviews.size

    /**
     * A null list becomes empty. Nothing is refreshed here, so pages show the new list only after
     * the caller triggers an update.
     */
    fun setReviews(reviews: List<ReviewWithExtra>?, isPlayDefaultColumn: Boolean, playColumnId: String?) {
        this.reviews = FMArrayList(reviews ?: ArrayList())
        this.mIsPlayingDefaultColumn = isPlayDefaultColumn
        this.mPlayingColumnId = playColumnId
    }

    /**
     * Sets the star flag in place on the AudioColumn objects the reviews hold. Reviews without a
     * column are skipped, and this call redraws no page.
     */
    fun refreshReviewListStar(columnId: String, star: Boolean) {
        for (review in reviews) {
            val audioColumn = review.audioColumn ?: continue
            if (audioColumn.columnId == columnId) {
                audioColumn.isStared = star
            }
        }
    }

    /**
     * For example, 3 reviews give 30 pages, 1 review gives 1 page, and an empty list gives 0.
     */
    override fun getCount(): Int {
        return if (reviews.size > 1) {
            // 如果列表大于1个, 支持左右一直滑动
            reviews.size * 10
        } else reviews.size
    }

    /**
     * The removed page is released and added to mViewCache, so a later instantiateItem reuses it
     * instead of constructing a new view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as FMItemView
        container.removeView(view)
        view.release()
        mViewCache.add(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): FMItemView {
        val view = if (mViewCache.isEmpty()) {
            FMItemView(container.context, mCurrentAudioIterable, mAudioPlayContext, mImageFetcher, isWeekBest)
        } else {
            mViewCache.removeFirst()
        }
        // A cached view still holds the state of its previous position, so the week-best flag,
        // tag, callback and check mode are all set again before render.
        view.updateWeekBest(isWeekBest)
        view.tag = position
        view.itemCallback = itemCallback
        view.checkMode = checkMode
        view.render(position, reviews[position], mIsPlayingDefaultColumn)
        container.addView(view)
        return view
    }

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        // While the pager is measuring, onFinishUpdate is not sent.
        if (container is WRViewPager && container.isInMeasure) {
            return
        }
        if (adapterCallback != null) {
            adapterCallback!!.onFinishUpdate()
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        if (container is WRViewPager && container.isInMeasure) {
            return
        }
        if (obj is FMItemView) {
            val view = obj as FMItemView
            if (adapterCallback != null) {
                adapterCallback!!.onSetPrimaryItem(position, view)
            }
        }
    }

    /**
     * Every page counts as changed, so each notifyDataSetChanged destroys and re-creates all
     * visible pages.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * instantiateItem returns the view itself as the page key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    interface AdapterCallback {
        fun onFinishUpdate()
        fun onSetPrimaryItem(position: Int, view: FMItemView)
    }

    companion object {
        private const val TAG = "FMAdapter"
    }
}
