/*
 * Recycler adapter for a user's lecture and publish books. The cursor, built from userVid in init,
 * supplies ProfilePublishBook items. Each item is bound into a ProfilePublishItemView, and every
 * view renders with one shared, lazily created ImageFetcher. Taps are forwarded to onItemClick,
 * which callers replace through setOnItemClick.
 */
package com.tencent.calvaza.profile.fragment

import android.content.Context
import android.view.ViewGroup
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.profile.cursor.ProfileLectureAndPublishCursor
import com.tencent.calvaza.profile.view.ProfilePublishItemView
import com.tencent.calvaza.store.adapter.AbstractCursorAdapter
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick

class ProfileLectureAndPublishAdapter(private val mContext: Context, userVid: String) : AbstractCursorAdapter<ProfilePublishBook>() {

    /**
     * Defaults to a no-op, so taps before a listener is set do nothing.
     */
    var onItemClick: (ProfilePublishBook?) -> Unit = {}

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(listener: (ProfilePublishBook?) -> Unit) {
        onItemClick = listener
    }

    /**
     * Created on first access, so calling blockImageFetcher before any bind also creates it.
     */
    private val mImageFetcher: ImageFetcher by lazy {
        ImageFetcher(mContext)
    }

    fun blockImageFetcher(block: Boolean) {
        mImageFetcher.blockFetcher(block)
    }

    init {
        cursor = ProfileLectureAndPublishCursor(userVid)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder.itemView as? ProfilePublishItemView)?.apply {
            render(getItem(position), mImageFetcher)
            // The position captured at bind time is looked up again when tapped, so the listener
            // gets whatever the cursor holds at that position then.
            holder.itemView.onClick {
                onItemClick(getItem(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(ProfilePublishItemView(parent.context))
    }

    /**
     * Ids are plain positions, so an id does not follow its item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
