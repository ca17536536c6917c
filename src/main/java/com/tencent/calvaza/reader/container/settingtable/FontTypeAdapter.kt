/*
 * Feeds a RecyclerView of font choices from a list of FontProvider objects, showing at most
 * maxCount rows; when the list is longer, the last visible row becomes a "see more" entry. Each
 * row is a FontItemHolder that shows a preview image, an icon or a text name, a description for
 * paying-member fonts, and a progress bar while its font downloads. Clicking a font that is
 * neither ready nor downloading starts it with load(). One FontDownloadListener per provider is
 * registered once and repointed at whichever holder currently shows that provider; it drives the
 * progress bar and reports results for the selected font to Callback. release() unregisters every
 * listener and should be called when the adapter is no longer used.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.ConstraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.DownloadFontProvider
import com.tencent.calvaza.font.FontInfo
import com.tencent.calvaza.font.FontProvider
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.dip
import org.jetbrains.anko.modifyConstraintLayoutParam
import kotlin.math.min

/**
 * maxCount caps the visible rows and isNewMode picks the row layout; both can change later through
 * setData, which lifts the cap to Int.MAX_VALUE when the mode is switched off.
 */
class FontTypeAdapter(private val context: Context,
                      private val mCallback: Callback?,
                      private var maxCount: Int,
                      private var isNewMode: Boolean = true)
    : RecyclerView.Adapter<FontTypeAdapter.FontItemHolder>() {

    interface Callback {
        fun onItemClick(holder: FontItemHolder)
        fun onClickMore()
        /**
         * Fired only when the finished or failed download belongs to the font whose name equals
         * mSelectedFontFileName exactly.
         */
        fun onSelectedItemDownloadResult(holder: FontTypeAdapter.FontItemHolder, success: Boolean)
    }

    /**
     * One instance per provider, stored in mDownloadListener. viewHolder is reassigned on every
     * bind, so events reach the row now showing the provider; while it is null, every event is
     * dropped.
     */
    inner class FontDownloadListener : DownloadListener {
        var viewHolder: FontTypeAdapter.FontItemHolder? = null

        private fun notifyListener(success: Boolean) {
            if (mCallback == null) return
            val vh = viewHolder ?: return
            val provider = vh.fontProvider
            val name = provider?.fontInfo?.name
            // Uses a plain name comparison, whereas onBindViewHolder also accepts the old/new name
            // mappings from FontRepo when deciding selection.
            if (name == mSelectedFontFileName) {
                mCallback.onSelectedItemDownloadResult(vh, success)
            }
        }

        override fun onAbort(id: Long, url: String?) {
            val vh = viewHolder ?: return
            vh.setIsDownloading(false)
            notifyListener(false)
        }

        override fun onFail(id: Long, url: String?, errmsg: String?) {
            val vh = viewHolder ?: return
            Toasts.s(R.string.setting_download_fail)
            vh.setIsDownloading(false)
            notifyListener(false)
        }

        override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
            val vh = viewHolder ?: return
            vh.fontProgressBar.progress = percent
        }

        override fun onStart(id: Long, url: String?) {
            val vh = viewHolder ?: return
            vh.setIsDownloading(true)
            // Resets the bar to 0 without animation, so a reused bar does not start from a
            // previous download's value.
            viewHolder!!.fontProgressBar.setProgress(0, false)
        }

        /**
         * Sets the bar to 100 and reports success but does not call setIsDownloading itself.
         */
        override fun onSuccess(id: Long, url: String?, path: String?) {
            val vh = viewHolder ?: return
            vh.fontProgressBar.setProgress(100)
            notifyListener(true)
        }

    }

    private val TAG = "FontTypeAdapter"
    /**
     * Null until setSelectedFontFileName is called; every selection check then matches nothing.
     */
    private var mSelectedFontFileName: String? = null
    /**
     * Keyed by the provider object through its equals/hashCode; entries are removed only by
     * release().
     */
    private val mDownloadListener = ArrayMap<FontProvider, FontDownloadListener>()
    /**
     * Handles returned by addListener; release() runs each one to unregister the listener from its
     * provider.
     */
    private val mListenerRemoveActions = mutableListOf<DownloadFontProvider.ListenerRemoveAction>()
    /**
     * Returns the existing listener or creates and registers one, so a provider never gets two.
     * The cast throws for providers that are not DownloadFontProvider, so callers must check the
     * type first, as both call sites do.
     */
    private fun ensureDownloadListener(provider: FontProvider): FontDownloadListener {
        val downloadListener = mDownloadListener[provider]
        if (downloadListener != null) {
            return downloadListener
        }
        val newDownloadListener = FontDownloadListener()
        mListenerRemoveActions += (provider as DownloadFontProvider).addListener(newDownloadListener)
        mDownloadListener[provider] = newDownloadListener
        return newDownloadListener
    }

    /**
     * Only repoints an already registered listener; it does nothing for a provider without one,
     * and passing null detaches the row.
     */
    private fun updateDownloadListener(provider: FontProvider, viewHolder: FontTypeAdapter.FontItemHolder?) {
        val downloadListener = mDownloadListener[provider]
        if (downloadListener != null) {
            downloadListener.viewHolder = viewHolder
        }
    }

    class FontItemHolder(itemView: QMUIConstraintLayout, val isNewMode: Boolean = true) : RecyclerView.ViewHolder(itemView) {
        val fontNameTextView: WRTextView = itemView.findViewById(R.id.font_list_name)
        val fontNameImgView: AppCompatImageView = itemView.findViewById(R.id.font_list_name_img)
        val fontDescTextView: WRTextView = itemView.findViewById(R.id.font_list_desc)
        val fontProgressBar: QMUIProgressBar = itemView.findViewById(R.id.font_list_progress)
        val barrier: Barrier = itemView.findViewById(com.tencent.qbar.R.id.barrier)

        var fontProvider: FontProvider? = null
        /**
         * Set on every bind by onBindViewHolder; a recycled holder must have it reset, or a normal
         * font row would act as "see more".
         */
        var clickMore = false

        var actionListener: ActionListener? = null
            set(value) {
                field = value
            }

        interface ActionListener {
            fun onItemClick(holder: FontItemHolder)
            fun onClickMore()
        }

        init {
            // Large devices get 18/10 sp text for name/description, others 13/8 sp.
            if (itemView.resources.isLargeDevice()) {
                fontNameTextView.textSize = 18f
                fontDescTextView.textSize = 10f
            }
            else {
                fontNameTextView.textSize = 13f
                fontDescTextView.textSize = 8f
            }
            // A click goes to onClickMore on the "see more" row and to onItemClick on font rows.
            itemView.setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    if (actionListener != null) {
                        if (clickMore) {
                            actionListener?.onClickMore()
                        } else {
                            actionListener?.onItemClick(this@FontItemHolder)
                        }
                    }
                    return false
                }
            })
            // When the bar reports an unchanged value, the row leaves the downloading state.
            fontProgressBar.setOnProgressChangeListener { _, oldProgress, newProgress ->
                if (oldProgress == newProgress) {
                    setIsDownloading(false)
                }
            }
            // Runs once per holder, so the layout mode is fixed when the holder is created.
            initView()
        }

        private fun initView() {
            // New mode also constrains the right edges to the parent with no left margin; the
            // other mode drops the right constraint and uses a 12dp left margin.
            if (isNewMode) {
                (fontNameTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintParentId
                    this.leftMargin = 0
                    fontNameTextView.layoutParams = this
                }
                (fontNameImgView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintParentId
                    this.leftMargin = 0
                    fontNameImgView.layoutParams = this
                }
                (fontDescTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintParentId
                    this.leftMargin = 0
                    fontDescTextView.layoutParams = this
                }
            } else {
                (fontNameTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    this.leftMargin = itemView.context.dip(12)
                    fontNameTextView.layoutParams = this
                }
                (fontNameImgView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    this.leftMargin = itemView.context.dip(12)
                    fontNameImgView.layoutParams = this
                }
                (fontDescTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    this.leftMargin = itemView.context.dip(12)
                    fontDescTextView.layoutParams = this
                }
            }
        }

        /**
         * With the description shown, the name text and image sit above it; without it, they are
         * anchored to the parent's bottom and the description is GONE.
         */
        private fun toggleDescVisible(show: Boolean) {
            val leftAlignLayoutParam = fontNameTextView.layoutParams
            if (show) {
                fontNameTextView.modifyConstraintLayoutParam {
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    bottomToTop = fontDescTextView.id
                }
                fontNameImgView.modifyConstraintLayoutParam {
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    bottomToTop = fontDescTextView.id
                }
                fontDescTextView.visibility = View.VISIBLE
            } else {
                fontNameTextView.modifyConstraintLayoutParam {
                    bottomToBottom = ConstraintParentId
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                }
                fontNameImgView.modifyConstraintLayoutParam {
                    bottomToBottom = ConstraintParentId
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                }
                fontDescTextView.visibility = View.GONE
            }
            if (leftAlignLayoutParam != null) {
                fontNameTextView.layoutParams = leftAlignLayoutParam
            }
        }

        /**
         * Sets fontProvider first because setIsDownloading reads it with !!. The selected
         * highlight is suppressed during a download: selected=true with isDownloading=true leaves
         * the row unselected.
         */
        fun bind(fontProvider: FontProvider, selected: Boolean, isDownloading: Boolean) {
            this.fontProvider = fontProvider
            val fontInfo = fontProvider.fontInfo
            itemView.isSelected = selected && !isDownloading
            setIsDownloading(isDownloading)
            val previewImageUrl: String? = fontInfo.previewImageUrl
            val context = itemView.context
            // A non-zero displayIcon wins over the preview URL; otherwise the preview is loaded
            // asynchronously at 70x22dp.
            if(fontInfo.displayIcon != 0) {
                fontNameImgView.setImageResource(fontInfo.displayIcon)
            }
            else if (previewImageUrl != null) {
                WRImgLoader.with(context)
                        .asBitmap()
                        .load(previewImageUrl)
                        .setSize(QMUIDisplayHelper.dp2px(context, 70), QMUIDisplayHelper.dp2px(context, 22))
                        .into(object : BitmapTarget() {
                            override fun renderBitmap(resource: Bitmap) {
                                // While the provider is still downloading, the loaded bitmap is
                                // not shown, so the downloading label stays visible.
                                if (!fontProvider.isReady() && (fontProvider as DownloadFontProvider).isDownloading()){
                                } else {
                                    fontNameTextView.visibility = View.GONE
                                    fontNameImgView.visibility = View.VISIBLE
                                    fontNameImgView.setImageBitmap(resource)
                                }
                            }

                            override fun renderPlaceHolder(placeholder: Drawable?) {
                                if (!fontProvider.isReady() && (fontProvider as DownloadFontProvider).isDownloading()){
                                } else {
                                fontNameImgView.visibility = View.GONE
                                fontNameTextView.visibility = View.VISIBLE
                                }
                            }
                        })
            }
        }

        /**
         * Downloading shows the bar and the downloading label and hides the image and description.
         */
        fun setIsDownloading(loading: Boolean) {
            if (loading) {
                fontProgressBar.visibility = View.VISIBLE
                fontNameTextView.visibility = View.VISIBLE
                fontNameTextView.text = "下载中"
                fontNameImgView.visibility = View.GONE
                toggleDescVisible(false)
            }
            else {
                fontProgressBar.visibility = View.GONE
                val fontInfo = fontProvider!!.fontInfo
                // Outside a download, a preview URL means the image is shown; without one, the
                // image is shown only for a non-zero displayIcon, otherwise the text.
                if (fontInfo.previewImageUrl != null) { //有预览图，显示预览图
                    fontNameImgView.visibility = View.VISIBLE
                    fontNameTextView.visibility = View.GONE
                }
                else { //无预览图，根据有无icon决定是否显示文本
                    fontNameTextView.visibility = if(fontInfo.displayIcon == 0) View.VISIBLE else View.GONE
                    fontNameImgView.visibility = if(fontInfo.displayIcon == 0) View.GONE else View.VISIBLE
                }
                // The description row appears only for paying-member fonts.
                toggleDescVisible(fontInfo.payingMemberOnly)
                // A string resource id takes priority over displayText.
                if (fontInfo.displayTextResId != 0) {
                    fontNameTextView.text = itemView.context.getString(fontInfo.displayTextResId)
                }
                else if (fontInfo.displayText != null) {
                    fontNameTextView.text = fontInfo.displayText
                }
            }
        }
    }

    init {
        // Ids come from getItemId, which returns the position.
        setHasStableIds(true)
    }

    /**
     * Indexes the full list, not limited by maxCount.
     */
    fun getItem(position: Int): FontProvider {
        return mFontProviders[position]
    }

    override fun getItemCount(): Int {
        // For example, 12 providers with maxCount 8 give 8 rows; 5 providers give 5.
        return min(mFontProviders.size, maxCount)
    }

    fun release() {
        mDownloadListener.clear()
        mListenerRemoveActions.forEach {
            it.remove()
        }
        mListenerRemoveActions.clear()
    }

    private val mFontProviders = ArrayList<FontProvider>()
    /**
     * A null isNewMode keeps the current mode and cap; false also sets the cap to Int.MAX_VALUE;
     * true keeps the existing cap. Holders that already exist keep their creation-time layout. The
     * whole list is replaced and fully redrawn.
     */
    fun setData(fonts: List<FontProvider>, isNewMode : Boolean? = null) {
        mFontProviders.clear()
        mFontProviders.addAll(fonts)
        isNewMode?.let {
            this.isNewMode = isNewMode ?: false
            if(!this.isNewMode) {
                this.maxCount = Int.MAX_VALUE
            }
        }
        notifyDataSetChanged()
    }

    fun setSelectedFontFileName(selectedFontFileName: String) {
        mSelectedFontFileName = selectedFontFileName
    }

    override fun onBindViewHolder(holder: FontItemHolder, position: Int) {
        // With 10 providers and maxCount 8, position 7 becomes the "see more" row, and providers 7
        // to 9 are not shown. When the size equals maxCount, no such row appears.
        if (mFontProviders.size > maxCount && position == maxCount - 1) {
            holder.itemView.contentDescription = "查看更多"

            val moreTextDrawable = QMUISpanHelper.generateSideIconText(false, context.dip(2), "查看更多", moreArrowDrawable)
            holder.fontNameTextView.text = moreTextDrawable
            holder.fontNameTextView.visibility = View.VISIBLE
            holder.fontNameImgView.visibility = View.GONE

            holder.fontDescTextView.visibility = View.GONE
            holder.fontProgressBar.visibility = View.GONE

            holder.clickMore = true
            return
        }

        holder.clickMore = false

        val fontProvider: FontProvider = mFontProviders[position]
        val fontInfo: FontInfo = fontProvider.fontInfo

        // Also matches when the selected name maps to this font's name in either direction through
        // FontRepo; a null selection is looked up as an empty string.
        val selected = fontInfo.name == mSelectedFontFileName
                || fontInfo.name == FontRepo.mapOldNameToNewName(mSelectedFontFileName ?: "")
                || fontInfo.name == FontRepo.mapNewNameToOldName(mSelectedFontFileName ?: "")

        // The cast requires every provider that is not ready to be a DownloadFontProvider.
        val isDownloading = !fontProvider.isReady() && (fontProvider as DownloadFontProvider).isDownloading()
        holder.bind(fontProvider, selected, isDownloading)
        // A listener is registered here only for a download already in progress; others are
        // registered on click.
        if (isDownloading) {
            ensureDownloadListener(fontProvider).viewHolder = holder
        }
        // Any exception while reading the label is ignored, leaving the description set earlier.
        try {
            if (fontProvider.fontInfo.displayTextResId != 0) {
                holder.itemView.contentDescription = holder.itemView.context.getString(fontProvider.fontInfo.displayTextResId)
            } else {
                holder.itemView.contentDescription = fontProvider.fontInfo.displayText ?: ""
            }

        } catch (e: Exception) {

        }
        // A recycled holder is attached while this provider downloads and detached otherwise, so
        // events for the provider stop reaching a row that now shows something else.
        if (!fontProvider.isReady()) {
            updateDownloadListener(fontProvider as DownloadFontProvider, if (fontProvider.isDownloading()) holder else null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontItemHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.reader_font_list_item, parent, false)

        (itemView as QMUIConstraintLayout).setRadius(QMUIDisplayHelper.dp2px(itemView.context, 8))
        val holder = FontItemHolder(itemView,isNewMode)
        holder.actionListener = object : FontItemHolder.ActionListener {
            override fun onClickMore() {
                mCallback?.onClickMore()
            }

            // Starts a pending download first, then notifies the callback unless the font is
            // already the selected one.
            override fun onItemClick(holder: FontItemHolder) {
                val fontProvider = holder.fontProvider ?: return
                WRLog.log(3, TAG, "onItemClick ${fontProvider.fontInfo.name}")

                // 如果是待下载的先开始下载
                if (fontProvider !is DownloadFontProvider || fontProvider.isReady() || fontProvider.isDownloading()) {
                    // donothing
                }
                else {
                    val downloadListener = ensureDownloadListener(fontProvider)
                    downloadListener.viewHolder = holder
                    fontProvider.load()
                }
                if (fontProvider.fontInfo.name != mSelectedFontFileName) {
                    mCallback?.onItemClick(holder)
                }
            }
        }
        return holder
    }

    override fun getItemId(position: Int): Long {
        // Position-based ids stay stable only as long as the list is not reordered.
        return position.toLong()
    }

    /**
     * Used only by the "see more" row in onBindViewHolder.
     */
    private val moreArrowDrawable = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.qbar.R.drawable.icon_general_arrow)
}
