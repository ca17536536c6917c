/*
 * Builds the profile list as up to three optional header sections, then a spacer row, then the
 * reviews rendered by the parent adapter. Each header section (audio column, shelf, book
 * inventories) is counted only when it has content, and it takes two rows: a spacer and the
 * section view. getCount, getItemViewType and getView each work out which sections are present
 * from the same fields, so their rules must stay identical or positions map to the wrong rows.
 * reset calls notifyDataSetChanged itself, but setFriendShelf and setBookInventories do not.
 */
package com.tencent.calvaza.profile.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.home.view.ViewExposureListener
import com.tencent.calvaza.home.view.reviewitem.LineListComplexAdapter
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.profile.view.ProfileBookInventoryView
import com.tencent.calvaza.profile.view.ProfileFMView
import com.tencent.calvaza.profile.view.ProfileShelfView
import com.tencent.calvaza.profile.view.ProfileSpaceView
import com.tencent.calvaza.profile.view.ProfileVShelfView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Scheduler

class ProfileComplexAdapter(context: Context, list: MutableList<ReviewWithExtra>?,
                            getImageCallbackScheduler: Scheduler,
                            config : ReviewUIConfig = defaultReviewUIConfig)
    : LineListComplexAdapter(context, list, getImageCallbackScheduler, config) {

    /**
     * Combines the shelf and vertical shelf callbacks with the inventory and comic actions. One
     * object serves the inventory clicks, both shelf views and comic clicks.
     */
    interface ActionListener : ProfileShelfView.ProfileShelfCallback,ProfileVShelfView.ActionListener{
        fun onClickBookInventoryItem(bookInventory: BookInventory)
        fun onClickBookInventoryFooter()
        fun gotoComicBook(review: ReviewWithExtra)
    }

    /**
     * The ordinals are the view type values returned for header and spacer rows. COUNT only sizes
     * the range added in getReservedTypeValue.
     */
    enum class ItemViewType {
        PROFILE_SHELF,
        PROFILE_SPACE,
        PROFILE_BOOK_INVENTORY,
        PROFILE_FM,
        PROFILE_V_SHELF,
        COUNT
    }

    var actionListener: ActionListener? = null
    private var mFriendShelf: FriendShelf? = null
    private var mIsMySelf = false
    /**
     * Kept apart from the list size and passed to the inventory view as its totalCount.
     */
    private var mBookInventoryTotalCount: Int = 0
    /**
     * An owned list: setBookInventories replaces its contents rather than keeping the caller's
     * list.
     */
    private val mBookInventories: MutableList<BookInventory> = ArrayList()
    /**
     * The FM section appears only when this is set and its audioCount is above zero.
     */
    var audioColumn:AudioColumn? = null
    init {
        // Only item adapters that are ReviewItemAdapter get the exposure and comic listeners.
        val adapterList = getItemAdapterList()
        if(adapterList.isNotEmpty()){
            adapterList.forEach{
                if(it is ReviewItemAdapter){
                    it.apply {
                        setViewExposureListener(object : ViewExposureListener {
                            override fun onReviewShow(reviewWithExtra: ReviewWithExtra?) {
                                reviewWithExtra?.apply {
                                    // only book-related review types are logged as book exposure
                                    if(type < 10){
                                        val book = this.book
                                        book?.run {
                                            // Reviews without a book are skipped. The log uses the
                                            // Timeline source with an empty second argument.
                                            OsslogCollect.logNewBookDetailExposure(OssSourceFrom.Timeline, "", bookId)
                                        }
                                    }
                                }
                            }
                        })

                        setListener(object : ReviewItemAdapter.Listener {
                            override fun onClickComicContainer(review: ReviewWithExtra) {
                                OsslogCollect.logReport(OsslogDefine.Comic.ComicIdea_Click_ToComicReader)
                                // actionListener is read at click time, so a listener assigned
                                // after construction still receives the call.
                                this@ProfileComplexAdapter.actionListener?.run{
                                    gotoComicBook(review)
                                }
                            }
                        })
                    }
                }
            }
        }
    }
    /**
     * The shelf is shown by getCount and getItemViewType only if it is not empty and is either not
     * hidden or this is the user's own profile.
     */
    fun setFriendShelf(friendShelf: FriendShelf?, isMySelf: Boolean) {
        mFriendShelf = friendShelf
        mIsMySelf = isMySelf
    }

    fun setBookInventories(bookInventories: List<BookInventory>?, bookInventoryTotalCount: Int) {
        with(mBookInventories){
            clear()
            // A null list leaves the inventories empty, which removes that section.
            if (null != bookInventories) {
                addAll(bookInventories)
            }
        }
        mBookInventoryTotalCount = bookInventoryTotalCount
    }

    /**
     * Clears the reviews, the inventories and the audio column, but keeps the friend shelf and the
     * inventory total count.
     */
    fun reset() {
        setDataList(null)
        mBookInventories.clear()
        audioColumn = null
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Example: 5 reviews, an audio column with audio and some inventories, but an empty shelf,
        // give 5 + 2 + 2 + 1 = 10.
        val count = super.getCount()
        var totalCount = count
        audioColumn?.audioCount?.let {
            if (it > 0) {
                totalCount += 2
            }
        }
        mFriendShelf?.let {
            if (it.isNotEmpty() && (!it.hideShelf() || mIsMySelf)) {
                totalCount += 2
            }
        }

        if (mBookInventories.size > 0) {
            totalCount += 2
        }
        // The extra row is the spacer before the reviews, added only when there is at least one
        // review.
        return if (count > 0) totalCount + 1 else totalCount
    }

    override fun getItemViewType(pos: Int): Int {
        var position = pos
        // each header section takes two rows: a spacer and the section view
        audioColumn?.audioCount?.let {
            if (it > 0) {
                if (0 == position) {
                    return ItemViewType.PROFILE_SPACE.ordinal
                } else if (1 == position) {
                    return ItemViewType.PROFILE_FM.ordinal
                }
                position -= 2
            }
        }
        mFriendShelf?.let {
            // Both branches use the visibility rule from getCount. isShowVShelf only chooses which
            // shelf view fills the second row.
            if (it.isShowVShelf && it.isNotEmpty() && (!it.hideShelf() || mIsMySelf)) {
                if (0 == position) {
                    return ItemViewType.PROFILE_SPACE.ordinal
                } else if (1 == position) {
                    return ItemViewType.PROFILE_V_SHELF.ordinal
                }
                position -= 2
            } else if (!it.isShowVShelf && it.isNotEmpty() && (!it.hideShelf() || mIsMySelf)) {

                if (0 == position) {
                    return ItemViewType.PROFILE_SPACE.ordinal
                } else if (1 == position) {
                    return ItemViewType.PROFILE_SHELF.ordinal
                }
                position -= 2
            }
        }

        if (mBookInventories.size > 0) {
            if (position == 0) {
                return ItemViewType.PROFILE_SPACE.ordinal
            } else if (position == 1) {
                return ItemViewType.PROFILE_BOOK_INVENTORY.ordinal
            }
            position -= 2
        }

        // After the headers, position 0 is the review spacer, so parent positions shift by one.
        // Example: with only the audio section, pos 3 becomes 1 and asks the parent for 0.
        return if (position == 0) ItemViewType.PROFILE_SPACE.ordinal else super.getItemViewType(position - 1)
    }

    override fun getReservedTypeValue(): Int {
        // Adds this adapter's type count to the value reserved by the parent.
        return super.getReservedTypeValue() + ItemViewType.COUNT.ordinal
    }

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        var contentView: View? = convertView
        val viewType = getItemViewType(pos)
        if (viewType == ItemViewType.PROFILE_SPACE.ordinal) {
            // A recycled view is reused only if it has the matching class; otherwise a new
            // clickable view is created.
            if (contentView == null || contentView !is ProfileSpaceView) {
                contentView = ProfileSpaceView(mArgumentHolder.mContext)
                contentView.setClickable(true)
            }
            return contentView
        } else if (viewType == ItemViewType.PROFILE_BOOK_INVENTORY.ordinal) {
            var profileBookInventoryView: ProfileBookInventoryView? = null
            if (contentView == null || contentView !is ProfileBookInventoryView) {
                profileBookInventoryView = ProfileBookInventoryView(mArgumentHolder.mContext)
                profileBookInventoryView.setClickable(true)
            } else {
                profileBookInventoryView = contentView
            }
            profileBookInventoryView.totalCount = mBookInventoryTotalCount
            profileBookInventoryView.render(mBookInventories, mArgumentHolder.mImageFetcher)
            // A new listener is set on every bind. Each click forwards only when actionListener is
            // non-null at that moment.
            profileBookInventoryView.setListener(object : ProfileBookInventoryView.ProfileBookInventoryListener {
                override fun onClickFooter() {
                    if(null != actionListener) actionListener!!.onClickBookInventoryFooter()
                }

                override fun onClickItem(bookInventory: BookInventory) {
                    if (null != actionListener) actionListener!!.onClickBookInventoryItem(bookInventory)
                }
            })
            return profileBookInventoryView
        } else if (viewType == ItemViewType.PROFILE_SHELF.ordinal) {
            var profileShelfView: ProfileShelfView? = null
            if (contentView == null || contentView !is ProfileShelfView) {
                profileShelfView = ProfileShelfView(mArgumentHolder.mContext)
                profileShelfView.setClickable(true)
            } else {
                profileShelfView = contentView
            }
            // The listener, own-profile flag and shelf are pushed again on every bind, so a
            // recycled view picks up the current values.
            profileShelfView.callback = actionListener
            profileShelfView.mySelf = mIsMySelf
            profileShelfView.friendShelf = mFriendShelf
            return profileShelfView
        } else if (viewType == ItemViewType.PROFILE_FM.ordinal) {
            var profileFMView: ProfileFMView? = null
            if (contentView == null || contentView !is ProfileFMView) {
                profileFMView = ProfileFMView(mArgumentHolder.mContext)
                profileFMView.setClickable(true)
            } else {
                profileFMView = contentView
            }
            audioColumn?.let {
                // Rendering is skipped when audioColumn is null.
                profileFMView.render(audioColumn as AudioColumn)
            }
            return profileFMView
        }else if(viewType == ItemViewType.PROFILE_V_SHELF.ordinal){
            var profileVShelfView: ProfileVShelfView? = null
            if (contentView == null || contentView !is ProfileVShelfView) {
                profileVShelfView = ProfileVShelfView(mArgumentHolder.mContext,mArgumentHolder.mImageFetcher)
                profileVShelfView.setClickable(true)
            } else {
                profileVShelfView = contentView
            }
            mFriendShelf?.let {
                // Rendering is skipped when no shelf is set.
                profileVShelfView.renderVShelf(mFriendShelf as FriendShelf)
            }
            profileVShelfView.actionListener = actionListener
            return profileVShelfView

        }


        // This repeats the header count from getCount and must use the same rules, or reviews
        // would be read at shifted indexes.
        var totalHeaderCount = 0
        audioColumn?.audioCount?.let {
            if (it > 0) {
                totalHeaderCount = 2
            }
        }
        mFriendShelf?.let {
            if (it.isNotEmpty() && (!it.hideShelf() || mIsMySelf)) {
                totalHeaderCount += 2
            }
        }

        if (mBookInventories.size > 0) totalHeaderCount += 2


        // Subtracts the header rows and the review spacer. Example: with 4 header rows, pos 5 maps
        // to review index 0. The raw position is also passed on.
        return reviewGetView(pos - (totalHeaderCount + 1), pos, contentView, parent)
    }


    companion object{
        /**
         * The default config places reviews in the profile location and logs likes and comments as
         * profile events. Forwards are logged under the timeline event, and book info is always
         * shown.
         */
        private val defaultReviewUIConfig = object :ReviewUIConfig{
            override fun getReviewLocation(): ReviewLocation {
                return ReviewLocation.REVIEW_PROFILE
            }
            override fun logReviewPraise() {
                OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Like_Review)
            }
            override fun logReviewComment() {
                OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Add_Comment)
            }
            override fun logReviewForward() {
                OsslogCollect.logReport(OsslogDefine.TimeLine.FORWRAD_REVIEW)
            }
            override fun isBookInfoNeedShow(): Boolean {
                return true
            }

        }
    }

}
