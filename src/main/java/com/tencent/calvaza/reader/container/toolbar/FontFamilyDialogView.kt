/*
 * Shows a dialog that lists six fonts in a vertical RecyclerView, marks the one whose path matches
 * the stored reader setting, and lets the user switch the reader typeface or download a missing
 * font file. FontAdapter binds each row as an ItemView: position 0 is the default-font row, which
 * gets only click and checkmark handling, while other rows also get a preview image and, when the
 * file is absent, a size label and download button. Clicking a row applies the font through
 * PaintManager and FontTypeManager, then moves selectPos and rebinds every row so the checkmark
 * follows. A download click starts FontsLoader with a DownloadListener stored in a SparseArray
 * keyed by a URL hash; its callbacks post UI changes to the main looper, switching the button
 * between download and cancel.
 */
package com.tencent.calvaza.reader.container.toolbar

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.font.FontFile
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.font.FontsLoader
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.log.kvlog.KVLog

import moai.concurrent.Threads
import moai.io.Hashes

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textView

class FontFamilyDialogView(context: Context) : BaseDialogView(context) {

    init {
        title = "选择字体"
        val list = WRRecyclerView(context)
        h.g(list, h.a(list.context, com.tencent.calvaza.ui.R.dimen.dialog_list_padding_top))
        // Scrolling is turned off in both directions, so rows beyond the dialog's visible height
        // cannot be reached by dragging.
        list.layoutManager = object : LinearLayoutManager(context) {
            init {
                this.orientation = RecyclerView.VERTICAL
            }

            override fun canScrollVertically() = false

            override fun canScrollHorizontally() = false
        }
        // The order matters: FontFile.System must come first because the adapter binds position 0
        // as the default-font row with no preview or download views.
        val data = mutableListOf<FontFile>()
        data.add(FontFile.System)
        data.add(FontFile.SYHT)
        data.add(FontFile.SYST)
        data.add(FontFile.FZYS)
        data.add(FontFile.CEYH)
        data.add(FontFile.CEJK)
        val adapter = FontAdapter(context, data)
        val settings = ReaderSQLiteStorage.sharedInstance()!!.setting
        // pos stays -1 when no entry's path equals settings.fontName, and then no row shows a
        // checkmark; the pos == -1 guard keeps the first match if two entries share a path. For
        // example, a stored name equal to FontFile.SYST.path gives pos = 2.
        var pos = -1
        data.forEachIndexed { index, fontFile ->
            if (pos == -1 && fontFile.path == settings.fontName) {
                pos = index
            }
        }
        adapter.selectPos = pos

        list.adapter = adapter
        contentView = list
    }

    class FontAdapter(val context: Context,
                      /**
                       * The first item must be the system font,
                       * because position 0 is bound as the default font item.
                       */
                      private val fonFile: List<FontFile>)
        : RecyclerView.Adapter<VH>() {

        /**
         * Index of the row that shows the checkmark; the dialog overwrites this default right
         * after construction, and it then changes only after a successful font switch.
         */
        var selectPos = 1

        /**
         * Listeners for downloads in flight, keyed by the positive BKDR hash of the font URL; an
         * entry is added when a download starts and removed in onSuccess, onAbort or onFail.
         */
        val array = SparseArray<DownloadListener>()

        override fun getItemCount(): Int {
            return fonFile.size
        }

        override fun onBindViewHolder(holder: VH, pos: Int) {

            // The default row skips render, so its preview, size label and download button keep
            // the GONE visibility set in ItemView's init.
            if (getItemViewType(pos) == TYPE_DEFAULT_FONT && holder.itemView is ItemView) {
                val font = fonFile.getOrNull(pos) ?: return
                val render = holder.itemView as ItemView
                onFontClick(render, font, pos)
                return
            }

            if (getItemViewType(pos) != TYPE_FONT || holder.itemView !is ItemView) return
            val font = fonFile.getOrNull(pos) ?: return

            val renderView = holder.itemView as ItemView
            // The third argument is true when the font file is absent, which shows the size label
            // and download button.
            renderView.render(font.drawableId, font.displaySize, !font.exist())


            // A new listener is built on each bind because a recycled holder may now show a
            // different font.
            val clickListener = downloadClickListener(font, renderView)
            renderView.downloadButton.setOnClickListener(clickListener)
            onFontClick(renderView, font, pos)
        }

        /**
         * Clicking an item selects its font; the click only acts when the font file exists.
         */
        private fun onFontClick(renderView: ItemView, font: FontFile, pos: Int) {
            renderView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!font.exist()) {
                        return
                    }
                    // Held as a nullable CharSequence so it can be cleared to mean "no switch
                    // happened" for the check after the if/else.
                    var fontName: CharSequence? = font.path
                    // Clicking the row that is already selected does nothing, and the
                    // FontTypeManager check must also pass before the typeface changes.
                    if (selectPos != pos && FontTypeManager.getInstance().isFontExist(fontName)) {
                        // Reports one KV log event for each of the six listed fonts; any other
                        // FontFile is switched without a report.
                        when (font) {
                            FontFile.System -> {
                                KVLog.Reader.Font_System.report()
                            }
                            FontFile.SYHT -> {
                                KVLog.Reader.Font_SYHT.report()
                            }
                            FontFile.SYST -> {
                                KVLog.Reader.Font_SYST.report()
                            }
                            FontFile.FZYS -> {
                                KVLog.Reader.Font_FZYS.report()
                            }
                            FontFile.CEYH -> {
                                KVLog.Reader.Font_CEYH.report()
                            }
                            FontFile.CEJK -> {
                                KVLog.Reader.Font_CEJK.report()
                            }
                            else -> {
                            }
                        }

                        WRLog.log(Log.INFO, "FontTypeSettingTable", "user change font type with $fontName")
                        // The typeface name is applied to both PaintManager and FontTypeManager
                        // before FontTypeManager.requestLayout is called.
                        PaintManager.setTypeface(fontName as String?, false)
                        FontTypeManager.getInstance().setTextTypeface(fontName as String?, false)
                        FontTypeManager.getInstance().requestLayout()
                    } else {
                        fontName = null
                    }
                    // Only a switch leaves a non-empty name here; notifyDataSetChanged then
                    // rebinds every row, which reruns this method and updates each row's checkmark
                    // visibility against the new selectPos.
                    if (!fontName.isNullOrEmpty()) {
                        selectPos = pos
                        notifyDataSetChanged()
                    }
                }
            })

            // The checkmark is set at bind time, so it changes only when the row is rebound.
            if (pos == selectPos) {
                renderView.selectView.visibility = View.VISIBLE
            } else {
                renderView.selectView.visibility = View.GONE
            }
        }

        private fun downloadClickListener(font: FontFile, holder: ItemView): View.OnClickListener {
            return object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Disabled at once so a second tap cannot start a duplicate download before
                    // onStart turns the button into a cancel button.
                    holder.downloadButton.isClickable = false
                    val listener = downloadListener(font, holder)
                    // The same positive BKDR hash is used by the listener callbacks to remove the
                    // entry; put replaces any earlier listener stored under that key.
                    val key = Hashes.BKDRHashPositiveInt(font.url)
                    array.put(key, listener)
                    download(font, listener)
                }
            }
        }

        private fun setClickCancel(font: FontFile, holder: ItemView) {
            holder.downloadButton.setOnClickListener(cancelClickListener(font, holder))
        }

        private fun cancelClickListener(font: FontFile, holder: ItemView): View.OnClickListener {
            return object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val runnable = Runnable {
                        // The runnable handed to abortDownload puts the row back into its download
                        // state; onAbort does the same through setDownload.
                        setDownload(holder, font.displaySize, downloadClickListener(font, holder))
                    }
                    val manager = DownloadTaskManager.getInstance()
                    manager.abortDownload(font.url, runnable)
                }
            }
        }

        private fun setDownload(holder: ItemView, displaySize: String, clickListener: View.OnClickListener) {
            // Wrapped in Threads.runOnMainThread so it can be called from any thread, such as the
            // abort runnable or the download callbacks.
            Threads.runOnMainThread {
                holder.fontSize.text = displaySize
                // Restores the download label, attaches a fresh download listener and re-enables
                // the button that downloadClickListener disabled.
                holder.downloadButton.text = context.resources.getString(R.string.download_with_space)
                holder.downloadButton.setOnClickListener(clickListener)
                holder.downloadButton.isClickable = true
            }
        }

        private fun download(font: FontFile, listener: DownloadListener) {
            FontsLoader.loadFont(font.url, listener)
        }

        private fun downloadListener(font: FontFile, holder: ItemView): DownloadListener {
            return object : DownloadListener {
                /**
                 * Download callbacks post their view changes through this main-looper handler,
                 * while array removals run directly in the callback.
                 */
                private val handler = Handler(Looper.getMainLooper())

                /**
                 * On start, the button becomes a cancel button, the label shows 0 in the progress
                 * format, and clicks are re-enabled.
                 */
                override fun onStart(id: Long, url: String?) {
                    handler.post {
                        holder.downloadButton.setText(com.tencent.calvaza.aidl.R.string.cancel)
                        holder.fontSize.text = String.format(context.resources.getString(R.string.font_download_progress), 0)
                        setClickCancel(font, holder)

                        holder.downloadButton.isClickable = true
                    }
                }

                override fun onProgress(id: Long, url: String?, progress: Int, size: Long) {
                    handler.post {
                        // progress is formatted into the font_download_progress string on each
                        // callback.
                        holder.fontSize.text = String.format(context.resources.getString(R.string.font_download_progress), progress)
                    }
                }

                override fun onSuccess(id: Long, url: String?, path: String?) {
                    // The map entry is removed before the row hides its size label and download
                    // button; the row's click handler checks font.exist() when it is tapped.
                    array.remove(Hashes.BKDRHashPositiveInt(url))
                    handler.post {
                        holder.fontSize.visibility = View.GONE
                        holder.downloadButton.visibility = View.GONE
                    }
                }

                override fun onAbort(id: Long, url: String?) {
                    array.remove(Hashes.BKDRHashPositiveInt(url))
                    handler.post {
                        setDownload(holder, font.displaySize, downloadClickListener(font, holder))
                    }
                }

                /**
                 * A failure shows a toast and then returns the row to the same download state as
                 * an abort.
                 */
                override fun onFail(id: Long, url: String?, errmsg: String?) {
                    array.remove(Hashes.BKDRHashPositiveInt(url))

                    handler.post {
                        Toasts.s(R.string.setting_download_fail)
                        setDownload(holder, font.displaySize, downloadClickListener(font, holder))
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 is the default-font type, so the first list entry always gets the
            // default-row binding.
            return if (position == 0) TYPE_DEFAULT_FONT else TYPE_FONT
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return when (viewType) {
                TYPE_DEFAULT_FONT -> {
                    // The default row gets a fixed title, while font rows get an empty title and
                    // show the preview image that render sets.
                    ItemView(context, "系统字体")
                }
                else -> {
                    ItemView(context, "")
                }
            }.apply {
                // Every row gets the same fixed height and the full width of the list.
                val height = h.a(context, com.tencent.calvaza.ui.R.dimen.dialog_list_item_height)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            }.let {
                VH(it)
            }
        }

        /**
         * Row layout with the title or preview image on the left edge and, on the right edge,
         * either the checkmark or the download button with the size label to its left.
         */
        class ItemView(context: Context, fontName: String) : _WRConstraintLayout(context) {
            val textView: TextView
            val fontModelView: WRStateListImageView
            val selectView: WRStateListImageView
            val downloadButton: WRButton
            val fontSize: TextView

            init {
                background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                h.d(this, h.a(context, com.tencent.calvaza.ui.R.dimen.dialog_content_padding_horizontal))

                // The title is pinned to the left and centred vertically.
                textView = textView {
                    textSize = WRUIHelper.textSize(context, 17f)
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    text = fontName
                }.lparams {
                    leftToLeft = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                }
                // The preview stays hidden until render receives a positive resource id; its
                // height is derived from its width by WRUIHelper.getDrawableHeight.
                fontModelView = ankoView({ WRStateListImageView(it) }, 0) {
                    visibility = View.GONE
                }.lparams(
                        width = h.a(context, R.dimen.font_dialog_font_image_width)
                ) {
                    height = WRUIHelper.getDrawableHeight(h.a(context, R.dimen.font_dialog_font_image_width), 2.8333333f)
                    leftToLeft = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                }

                selectView = ankoView({ WRStateListImageView(it) }, 0) {
                    visibility = View.GONE
                    // Sharing the parent's state lets the checkmark switch to its pressed drawable
                    // when the whole row is pressed.
                    isDuplicateParentStateEnabled = true
                    val normalArray = intArrayOf()
                    val normalDrawable = Drawables.getDrawable(context, com.tencent.calvaza.ui.R.drawable.icon_checkmark)!!



                    val pressDrawable = Drawables.getDrawable(context, com.tencent.calvaza.ui.R.drawable.icon_checkmark, com.tencent.calvaza.aidl.R.color.white)
                    // mutate gives this drawable its own state, so the alpha change does not reach
                    // other drawables loaded from the same resource.
                    val disabledDrawable = Drawables.getDrawable(context, com.tencent.calvaza.ui.R.drawable.icon_checkmark)!!.mutate()
                    // 0xFF / 2.0 is 127.5, which toInt truncates to 127, about half opacity.
                    disabledDrawable.alpha = (0xFF / 2.0).toInt()
                    val disabledArray = intArrayOf(-android.R.attr.state_enabled)

                    val pressedArray = intArrayOf(android.R.attr.state_pressed)

                    val drawable = StateListDrawable()
                    // StateListDrawable uses the first entry that matches, so the empty
                    // normalArray, which matches every state, must be added last.
                    drawable.addState(disabledArray, disabledDrawable)
                    drawable.addState(pressedArray, pressDrawable)
                    drawable.addState(normalArray, normalDrawable)
                    setImageDrawable(drawable)
                }.lparams(width = h.a(context, R.dimen.font_dialog_checkmark_width)) {
                    height = WRUIHelper.getDrawableHeight(h.a(context, R.dimen.font_dialog_checkmark_width), 1f)
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    rightToRight = PARENT_ID
                }

                // A generated id is set so the size label can be constrained to the button's left
                // side.
                downloadButton = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
                    this.id = p.a()
                    visibility = View.GONE
                    this.text = this.context.resources.getString(R.string.download_with_space)
                    this.setButtonType(8)
                }.lparams {
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    rightToRight = PARENT_ID
                }

                fontSize = textView {
                    textSize = WRUIHelper.textSize(context, 14f)
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    gravity = Gravity.CENTER
                    visibility = View.GONE
                    isDuplicateParentStateEnabled = true
                }.lparams {
                    // The size label sits to the left of the download button with a right margin,
                    // centred vertically.
                    rightToLeft = downloadButton.id
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    rightMargin = h.b(context, 16).toInt()
                }

                // Only a top divider is drawn, inset by the row's left and right padding.
                onlyShowTopDivider(
                        paddingLeft,
                        paddingRight,
                        h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height),
                        ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.divider)
                )
            }

            /**
             * Shows the preview image when modelResId is positive, built as the same three-state
             * drawable as the checkmark; showDownloadButton shows or hides the size label and
             * download button together.
             */
            fun render(modelResId: Int, displaySize: String, showDownloadButton: Boolean) {
                if (modelResId > 0) {
                    fontModelView.apply {
                        val normalArray = intArrayOf()
                        val normalDrawable = Drawables.getDrawable(context, modelResId)!!


                        val pressDrawable = Drawables.getDrawable(context, modelResId, com.tencent.calvaza.aidl.R.color.white)
                        val disabledDrawable = Drawables.getDrawable(context, modelResId)!!.mutate()
                        // 0xFF / 2.0 truncates to 127, giving the disabled state about half
                        // opacity.
                        disabledDrawable.alpha = (0xFF / 2.0).toInt()
                        val disabledArray = intArrayOf(-android.R.attr.state_enabled)

                        val pressedArray = intArrayOf(android.R.attr.state_pressed)

                        val drawable = StateListDrawable()
                        // The catch-all normal state goes last so the disabled and pressed entries
                        // can match first.
                        drawable.addState(disabledArray, disabledDrawable)
                        drawable.addState(pressedArray, pressDrawable)
                        drawable.addState(normalArray, normalDrawable)


                        setImageDrawable(drawable)
                    }.visibility = View.VISIBLE
                } else {
                    fontModelView.visibility = View.GONE
                }
                if (showDownloadButton) {
                    fontSize.text = displaySize
                    fontSize.visibility = View.VISIBLE

                    downloadButton.visibility = View.VISIBLE
                } else {
                    fontSize.visibility = View.GONE

                    downloadButton.visibility = View.GONE
                }
            }
        }

        companion object {
            private const val TYPE_DEFAULT_FONT = 1
            private const val TYPE_FONT = 2
        }
    }

}
