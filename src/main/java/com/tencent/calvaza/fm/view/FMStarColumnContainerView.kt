package com.tencent.calvaza.fm.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

/**
 * The bar of FMFragment above the pager: the default FM entry first, then one entry (avatar and
 * name) for every column the user collected, then the edit button that opens the collected-column
 * list. The entry of the column being played is selected; the listener hears which entry was
 * tapped.
 */
class FMStarColumnContainerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface StarColumnContainerListener {
        /** The default FM entry was tapped. */
        fun onFMClick()

        /** A collected column's entry was tapped. */
        fun onColumnClick(column: AudioColumn?)

        /** The edit button was tapped. */
        fun onEditButtonClick()
    }

    /** Loads the columns' avatars; set by the fragment before the columns arrive. */
    var imageFetcher: ImageFetcher? = null

    private var mListener: StarColumnContainerListener? = null
    private var mColumns: List<AudioColumn> = emptyList()
    private var mIsPlayingDefault = true
    private var mPlayingColumnId: String? = null

    private val mItemContainer = LinearLayout(context)
    private val mFMItem: View
    private val mEditButton: TextView

    private val mItemSpacing = dp(12)
    private val mAvatarSize = resources.getDimensionPixelSize(R.dimen.audio_column_item_avatar_size)

    init {
        isHorizontalScrollBarEnabled = false
        mItemContainer.orientation = LinearLayout.HORIZONTAL
        mItemContainer.gravity = Gravity.CENTER_VERTICAL
        mItemContainer.setPadding(mItemSpacing, 0, mItemSpacing, 0)
        addView(mItemContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))

        mFMItem = createTextItem(resources.getString(R.string.fm_name))
        mFMItem.setOnClickListener { mListener?.onFMClick() }
        mEditButton = createTextItem("+")
        mEditButton.setOnClickListener { mListener?.onEditButtonClick() }
        rebuildItems(null)
    }

    fun setListener(listener: StarColumnContainerListener?) {
        mListener = listener
    }

    /**
     * Shows the collected columns. isPlayingDefault and playingColumnId say which entry is
     * selected; with withInsertAnimation the entries not shown before fade in (a column was just
     * collected).
     */
    fun setAudioColumns(columns: List<AudioColumn>?, isPlayingDefault: Boolean, playingColumnId: String?,
                        withInsertAnimation: Boolean) {
        val oldIds = mColumns.map { it.columnId }.toSet()
        mColumns = columns ?: emptyList()
        mIsPlayingDefault = isPlayingDefault
        mPlayingColumnId = playingColumnId
        rebuildItems(if (withInsertAnimation) oldIds else null)
    }

    /** Moves the selection to the default FM entry, or to the column of columnId. */
    fun updateCurrentPlaying(isPlayingDefault: Boolean, playingColumnId: String?) {
        mIsPlayingDefault = isPlayingDefault
        mPlayingColumnId = playingColumnId
        updateSelection()
    }

    private fun rebuildItems(animateAllBut: Set<String?>?) {
        mItemContainer.removeAllViews()
        addItem(mFMItem)
        mColumns.forEach { column ->
            val item = createColumnItem(column)
            addItem(item)
            if (animateAllBut != null && !animateAllBut.contains(column.columnId)) {
                item.alpha = 0f
                item.animate().alpha(1f).setDuration(INSERT_ANIMATION_DURATION).start()
            }
        }
        addItem(mEditButton)
        updateSelection()
    }

    private fun addItem(item: View) {
        (item.parent as? LinearLayout)?.removeView(item)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.rightMargin = mItemSpacing
        mItemContainer.addView(item, lp)
    }

    private fun updateSelection() {
        mFMItem.isSelected = mIsPlayingDefault
        for (i in 0 until mItemContainer.childCount) {
            val child = mItemContainer.getChildAt(i)
            val column = child.tag as? AudioColumn ?: continue
            child.isSelected = !mIsPlayingDefault && column.columnId == mPlayingColumnId
        }
    }

    private fun createTextItem(text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(dp(8), dp(8), dp(8), dp(8))
        }
    }

    private fun createColumnItem(column: AudioColumn): View {
        val item = LinearLayout(context)
        item.orientation = LinearLayout.VERTICAL
        item.gravity = Gravity.CENTER_HORIZONTAL
        item.tag = column
        val avatar = CircularImageView(context)
        avatar.scaleType = ImageView.ScaleType.CENTER_CROP
        item.addView(avatar, LinearLayout.LayoutParams(mAvatarSize, mAvatarSize))
        imageFetcher?.getAvatar(column.logoUrl, mAvatarSize, AvatarTarget(avatar, Drawables.mediumAvatar()))
        val name = TextView(context).apply {
            text = column.columnName
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            maxLines = 1
            gravity = Gravity.CENTER
        }
        item.addView(name, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        item.setOnClickListener { mListener?.onColumnClick(column) }
        return item
    }

    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        private const val INSERT_ANIMATION_DURATION = 300L
    }
}
