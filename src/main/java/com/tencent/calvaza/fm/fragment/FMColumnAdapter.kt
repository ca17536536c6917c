/*
 * RecyclerView adapter that lists AudioColumn rows, each showing an avatar, a title and a
 * description. setData replaces the whole list and redraws it. onBindViewHolder picks the avatar
 * from the column type: the logged-in account's user avatar for type 0, and the column logo for
 * any other type. All rows share one ImageFetcher owned by the adapter. Rows whose type is not 0,
 * 1 or 2 are bound but hidden. Clicks pass the holder to onItemClickListener, and
 * blockImageFetcher lets the owner switch image loading on or off.
 */
package com.tencent.calvaza.fm.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.imgloader.ImageFetcher
import java.util.ArrayList

class FMColumnAdapter(private val mContext: Context) : RecyclerView.Adapter<FMColumnAdapter.ViewHolder>() {
    /**
     * Each property calls findViewById every time it is read; no view reference is kept.
     */
    class ViewHolder(itemView: View) : VH(itemView) {
        val avatarImageView: CircularImageView
            get() = itemView.findViewById(R.id.column_item_avatar)
        val titleTextView: TextView
            get() = itemView.findViewById(R.id.column_item_title)
        val descriptionTextView: TextView
            get() = itemView.findViewById(R.id.column_item_description)

    }

    var onItemClickListener: WRRecyclerView.OnItemClickListener<ViewHolder>? = null
    private val mImageFetcher: ImageFetcher
    private var mAudioColumns: List<AudioColumn> = ArrayList()

    init {
        // Built once from the adapter's context, so every row loads its images through this one
        // fetcher.
        mImageFetcher = ImageFetcher(mContext)
    }

    /**
     * A null argument becomes an empty list, and notifyDataSetChanged then redraws every row.
     */
    fun setData(audioColumns: List<AudioColumn>?) {
        mAudioColumns = audioColumns ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mAudioColumns.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fm_column_item_view, viewGroup, false))
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getItem(position: Int): AudioColumn {
        return mAudioColumns[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val audioColumn = getItem(position)
        // Type 0 shows the current login account's user, looked up by vid. If no user is found,
        // null is passed to getAvatar as the URL.
        if (audioColumn.type == 0) {
            val user = WRService.of(UserService::class.java)
                    .getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)
            mImageFetcher.getAvatar(user?.avatar,
                    mContext.resources
                            .getDimensionPixelSize(R.dimen.audio_column_item_avatar_size),
                    ImageViewTarget(holder.avatarImageView))
            holder.avatarImageView.borderWidth = mContext.resources
                    .getDimensionPixelSize(R.dimen.avatar_stroke_width)
            holder.avatarImageView.borderColor = ContextCompat.getColor(mContext,
                    R.color.avatar_stroke_color)
        } else {
            mImageFetcher.getAvatar(audioColumn.logoUrl,
                    mContext.resources
                            .getDimensionPixelSize(R.dimen.audio_column_item_avatar_size),
                    ImageViewTarget(holder.avatarImageView))
            // Holders are recycled, so the border is cleared here. Otherwise a row first bound as
            // type 0 would keep its stroke when it is reused for another type.
            holder.avatarImageView.borderWidth = 0
            holder.avatarImageView.borderColor = 0
        }

        // Visibility is set in both branches for the same recycling reason. For example, a type 3
        // column becomes GONE but is still counted by getItemCount.
        when (audioColumn.type) {
            0, 1, 2 -> {

                holder.itemView.visibility = View.VISIBLE
            }
            else -> holder.itemView.visibility = View.GONE
        }

        holder.titleTextView.text = audioColumn.columnName
        holder.descriptionTextView.text = audioColumn.description

        // 添加点击事件
        holder.itemView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                onItemClickListener?.onItemClick(holder)
                return false
            }
        })
    }

    /**
     * The flag goes to the shared fetcher, so it affects image loads for every row.
     */
    internal fun blockImageFetcher(block: Boolean) {
        mImageFetcher.blockFetcher(block)
    }
}
