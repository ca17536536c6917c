/*
 * Shows a list of audio columns in a RecyclerView, one inflated ItemView per row, and forwards row
 * taps and star-button taps to a StarColumnListListener. The adapter owns the current list, which
 * callers replace whole through setAudioColumns. Binding looks up a column by position and hands
 * it to ItemView.render, which fills the avatar, star state, name, author, description and a
 * counts line. The listener should be set on the adapter before rows are created, because each
 * ItemView keeps its own copy taken at creation.
 */
package com.tencent.calvaza.fm.fragment

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

import kotlin.jvm.JvmOverloads

/**
 * mImageFetcher is shared by every row and is passed into each render call to load avatars.
 */
class StarColumnAdapter(private val mImageFetcher: ImageFetcher) : RecyclerView.Adapter<VH>() {
    /**
     * Holds the caller's list by reference, since setAudioColumns assigns it without copying.
     */
    private var mAudioColumnList: List<AudioColumn> = mutableListOf()
    /**
     * Read on each whole-row tap, but copied into an ItemView only in onCreateViewHolder.
     */
    var listener : StarColumnListListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fm_star_column_item_view, parent, false)
        (view as ItemView).listener = listener
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        // getOrNull gives null for a position outside the list, and render then only stores null
        // and leaves the row's views as they were.
        val column = mAudioColumnList.getOrNull(position)
        (view as ItemView).render(mImageFetcher, column)
        // The click handler is replaced on every bind so that it captures the column at this
        // position.
        view.setOnClickListener{
            if (column != null && listener != null){
                listener!!.onItemClick(column)
            }
        }
    }

    override fun getItemCount() = mAudioColumnList.size

    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    fun setAudioColumns(audioColumns: List<AudioColumn>) {
        mAudioColumnList = audioColumns
        notifyDataSetChanged()
    }

    class ItemView @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
    ) : QMUIFrameLayout(context, attrs, defStyle) {
        /**
         * The column last passed to render; the star button reads it at click time, so it acts on
         * the currently bound column.
         */
        var mAudioColumn: AudioColumn? = null
        var listener : StarColumnListListener? = null

        /**
         * Views are found lazily on first use, which comes after inflation has finished.
         */
        private val mAvatarView: CircularImageView by lazy<CircularImageView> {
            findViewById(R.id.fm_star_column_avatar) as CircularImageView }
        /**
         * The star view's click handler is attached the first time this property is read, which is
         * during the first render of a non-null column.
         */
        private val mStarView: WRStateListImageView by lazy<WRStateListImageView> {
            val view = findViewById(R.id.fm_star_column_star) as WRStateListImageView
            view.setOnClickListener{
                if (mAudioColumn != null && listener != null) {
                    listener!!.toggleColumnStar(it, mAudioColumn!!)
                }
            }
            view
        }
        private val mColumnNameView: EmojiconTextView by lazy<EmojiconTextView> {
            findViewById(R.id.fm_star_column_columnName) as EmojiconTextView }
        private val mAuthorView: EmojiconTextView by lazy<EmojiconTextView> {
            findViewById(R.id.fm_star_column_author) as EmojiconTextView }
        private val mDescriptionView: EmojiconTextView by lazy<EmojiconTextView> {
            findViewById(R.id.fm_star_column_description) as EmojiconTextView }
        private val mLine4View: WRTextView by lazy<WRTextView> {
            findViewById(R.id.fm_star_column_line4) as WRTextView }

        /**
         * Applies the shadow, the separator-colored border and the white background once the child
         * views exist.
         */
        override fun onFinishInflate() {
            super.onFinishInflate()
            setUseThemeGeneralShadowElevation()
            setBorderColor(ContextCompat.getColor(context, R.color.config_color_separator))
            setBackgroundColor(Color.WHITE)
        }

        fun render(imageFetcher: ImageFetcher, audioColumn: AudioColumn?) {
            mAudioColumn = audioColumn
            if (mAudioColumn != null) {
                imageFetcher.getAvatar(
                        mAudioColumn!!.logoUrl,
                        context.resources.getDimensionPixelSize(R.dimen.audio_column_item_avatar_size),
                        AvatarTarget(mAvatarView, Drawables.mediumAvatar()))
                mStarView.isSelected = mAudioColumn!!.isStared
                mColumnNameView.text = mAudioColumn!!.columnName
                // Fills the author name into the placeholder of the format resource.
                val author = String.format(resources.getString(R.string.audio_column_author_with_prefix), mAudioColumn!!.author)
                mAuthorView.text = author
                mDescriptionView.text = mAudioColumn!!.description
                // Puts three values into one format resource: the audio count as given, and the
                // listen and like counts, each converted to Long and passed through
                // formatNumberToTenThousand.
                val mLine4Text = String.format(
                        resources.getString(R.string.profile_fm_info_social_info_for_personal_column),
                        mAudioColumn!!.audioCount,
                        WRUIUtil.formatNumberToTenThousand(mAudioColumn!!.listenCount.toLong()),
                        WRUIUtil.formatNumberToTenThousand(mAudioColumn!!.likeCount.toLong())
                )
                mLine4View.text = mLine4Text
            }
        }
    }

    /**
     * Implemented by callers to react to whole-row taps and to star-button taps; the star callback
     * also receives the tapped view.
     */
    interface StarColumnListListener {
        fun onItemClick(audioColumn: AudioColumn)

        fun toggleColumnStar(view: View, audioColumn: AudioColumn)
    }
}
