/*
 * Lists a banner's users as speaker rows and logs follow actions, clicks and exposures.
 * onCreateViewHolder attaches one follow/unfollow callback per view, and that callback only writes
 * logs. onBindViewHolder looks up the user for the position, logs an exposure based on its follow
 * state, renders the user and wires the row click. changeUserFollowState updates the matching
 * user's isFollowing on the banner and redraws, so the next bind shows and logs the new state.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.m.i
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreLectureSpeakerItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import kotlin.p.e_2

class BookStoreLectureSpeakerAdapter(context: Context,
                                     bookStoreBanner: BookStoreBanner,
                                     imageFetcher: ImageFetcher,
                                     callback: BookStoreClickCallback) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun createLayoutHelper(): j = i()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val rootView = BookStoreLectureSpeakerItemView(parent.context)
        rootView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        // The callback is set once per created view and reads bookStoreBanner when it fires, not
        // when the row is bound.
        rootView.followClick = object : BookStoreLectureSpeakerItemView.FollowClick {
            override fun onFollowClick(userVid: String) {
                OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_OPEN_SECTION_SIGN_FOLLOW)
                // The banner type is appended to the profile-source item name before the follow is
                // logged with the user's vid.
                val pageFrom = ProfileFragment.From.BookStore_Section.apply { setItemName(itemName() + bookStoreBanner.type) }
                OsslogCollect.logProfileFrom(pageFrom, userVid, OssSourceAction.ProfileSourceAction.UserProfile_Follow)
            }

            override fun onUnFollowClick(userVid: String) {
                OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_OPEN_SECTION_SIGN_UNFOLLOW)
            }
        }
        return VH(rootView)
    }

    override fun getItemViewType(position: Int): Int = 12

    override fun onBindViewHolder(holder: VH, position: Int) {
        val rootView = holder.itemView as BookStoreLectureSpeakerItemView
        bindItemViewTag(rootView, position)
        rootView.setOnClickListener {
            // Follow state is read at click time, so a change made since the last bind is
            // reflected. The item listener is still called when no user is found.
            bookStoreBanner.users?.let { e_2.b(it, position) }?.user?.also {
                if (it.isFollowing) {
                    OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_FOLLOW_SIGN_TO_PROFILE)
                } else {
                    OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSTORE_UNFOLLOW_SIGN_TO_PROFILE)
                }
            }
            mOnItemClickListener.onItemClick(bookStoreBanner, position)
        }
        bookStoreBanner.users?.let { e_2.b(it, position) }?.user?.also {
            if (it.isFollowing) {
                OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_EXPOSURE_FOLLOW)
            } else {
                OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_EXPOSURE_UNFOLLOW)
            }
            OsslogCollect.logProfileFromExposure(ProfileFragment.From.BookStore_Section, bookStoreBanner.type.toString(), it.userVid)
        }
        rootView.render(bookStoreBanner.users?.let { e_2.b(it, position) })
    }

    fun changeUserFollowState(userVid: String, isFollowing: Boolean) {
        var hasChange = false
        // Only the first user whose userVid matches is updated before the loop breaks. A null
        // users list or null entry never matches, because null never equals the non-null userVid.
        for (index in 0 until itemCount) {
            val user = bookStoreBanner.users?.let { e_2.b(it, index) }?.user

            if (user?.userVid == userVid) {
                hasChange = true
                user.isFollowing = isFollowing
                break
            }
        }
        // The full refresh rebinds every row, which repeats the exposure logs in onBindViewHolder.
        // When no user matched, nothing is refreshed.
        if (hasChange) notifyDataSetChanged()
    }

}
