/*
 * Feeds a RecyclerView list of StoreUserInfo rows, taking the first rows from the banner's own
 * users and later rows from a StoreSignSpeakerCursor built from the same banner. Speaker rows use
 * a BookStoreLectureSpeakerItemView whose taps go through the goProfile callback, while follow
 * taps and row binds only send log reports. Other view types, such as the load-more footer, are
 * built and bound by the base adapter.
 */
package com.tencent.calvaza.store.fragment

import android.view.ViewGroup
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.cursor.StoreSignSpeakerCursor
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreLectureSpeakerItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.fragment.base.BaseFragmentActivity

class SignLectureMakerAdapter(val context: BaseFragmentActivity,
                              val bookStoreBanner: BookStoreBanner,
                              val actionListener: AbstractSearchCursorAdapter.ActionListener)
    : AbstractSearchCursorAdapter<StoreUserInfo>(context, actionListener) {

    /**
     * Set by the owning fragment to open a profile; while it is null, row taps do nothing.
     */
    var goProfile: ((User) -> (Unit))? = null

    init {
        // The cursor is created together with the adapter because getItem reads it for any
        // position past the banner's users.
        cursor = StoreSignSpeakerCursor(bookStoreBanner)
    }

    // Items from the banner come first, the rest is served by the cursor
    override fun getItem(position: Int): StoreUserInfo? {
        // With three banner users, positions 0 to 2 read users[0] to users[2], and position 3
        // onward goes to the cursor with the position unchanged.
        return if (position < bookStoreBanner.users.size) {
            bookStoreBanner.users[position]
        } else {
            cursor?.getItem(position)
        }
    }

    // The base adapter is a RecyclerView adapter: rows of the default type get a speaker item
    // view, the load-more footer comes from the base.
    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): VH {
        if (itemViewType != ITEM_VIEW_TYPE_DEFAULT) {
            return super.onCreateViewHolder(parent, itemViewType)
        }
        return VH(BookStoreLectureSpeakerItemView(context).apply {
            // This listener reads the view's own user; onBindViewHolder replaces it with one bound
            // to the row's item.
            setOnClickListener { (this as BookStoreLectureSpeakerItemView).user?.let { u -> goProfile?.invoke(u) } }
            followClick = object : BookStoreLectureSpeakerItemView.FollowClick {
                // Follow and unfollow taps here only send a report event.
                override fun onFollowClick(userVid: String) {
                    OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_OPEN_SECTION_ALL_SIGNLIST_FOLLOW)
                }

                override fun onUnFollowClick(userVid: String) {
                    OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_OPEN_SECTION_ALL_SIGNLIST_UNFOLLOW)
                }
            }
        })
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Base binding runs first; rows that are not speaker views, such as the footer, stop at
        // the cast below.
        super.onBindViewHolder(holder, position)
        val view = holder.itemView as? BookStoreLectureSpeakerItemView ?: return
        val info = getItem(position)
        // A null item leaves the row unrendered and keeps its previous click listener.
        info ?: return
        view.render(info)
        view.setOnClickListener { goProfile?.invoke(info.user) }
        info.user?.run {
            // Exposure is logged on each bind, and only for users with a non-empty vid.
            if (!userVid.isNullOrEmpty()) {
                OsslogCollect.logProfileFromExposure( ProfileFragment.From.BookStore_Lecturer , "" , info.user.userVid )
            }
        }
    }

}
