/*
 * Builds the reader's font settings sheet: four stepped sliders with minus and plus buttons for
 * text size, font weight, page padding and line height, a first-line indent row, and a grid of
 * selectable fonts. Each slider reports through onProgressChange, which routes by view id to a
 * change method. That method posts a Runnable 200 ms later, and the Runnable applies the value to
 * PaintManager, FontTypeManager or the stored setting and then requests a new layout. Font clicks
 * go through the adapter callback, which saves the font once it is ready and opens a trial sheet
 * for member-only fonts. The stored reader setting is the source of every initial and current
 * value, and setEn switches the grid between the Chinese and English font lists.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.DownloadFontProvider
import com.tencent.calvaza.font.FontProvider
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.font.ReaderFontService
import com.tencent.calvaza.font.SystemFontProvider
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.settingtable.fontTypeSetting.FontTypeSettingTable
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.seekbar.WRMinusButton
import com.tencent.calvaza.ui.seekbar.WRPlusButton
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass

/**
 * Serves as its own slider callback for all four sliders, and as its own drag or scroll view for
 * the container that hosts it.
 */
class FontSettingTable @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : BaseSettingTable(context, attrs, defStyle), ContainDragOrScrollView, QMUISlider.Callback
        , ReaderSettingBottomSheet {

    companion object {
        private const val TAG = "FontSettingTable"

        /** Whether [fontProvider]'s font is only a trial for the current account (the font type pages ask too). */
        internal fun isTrialFont(fontProvider: FontProvider): Boolean {
            // A font counts as a trial when it is member-only and isPaying holds any value other
            // than 1.
            return fontProvider.fontInfo.payingMemberOnly && AccountManager.getInstance().memberCardSummary.isPaying != 1
        }

        /** Sets [fontName] as the reader's font ([isEn]: its English font), a trial with [isTrial], and lays the reader out again. */
        internal fun saveFontSetting(fontName: String, isTrial: Boolean, isEn: Boolean) {
            WRLog.log(Log.DEBUG, TAG, "saveFontSetting: $fontName, isTrial: $isTrial")
            // Both typeface holders are updated before requestLayout, so the new layout is
            // measured with the chosen font.
            PaintManager.setTypeface(fontName,isEn)
            FontTypeManager.getInstance().setTextTypeface(fontName,isTrial,isEn)
            FontTypeManager.getInstance().requestLayout()
        }

        /**
         * Picks the label in this order: the fixed system-font name on the e-ink launcher, for
         * non-English system fonts only; a non-empty displayText; the string resource when
         * displayTextResId is non-zero; otherwise an empty string.
         */
        fun getDisplayTextWithFontProvider(context: Context, selectedFontProvider: FontProvider, isEn: Boolean = false): String {
            if (ModuleContext.isEinkLauncher() && !isEn && selectedFontProvider is SystemFontProvider){
                val systemFontInName = "方正兰亭黑"
                return systemFontInName
            }
            val fontInfo = selectedFontProvider.fontInfo
            return if (!fontInfo.displayText.isNullOrEmpty()) {
                fontInfo.displayText ?: ""
            } else {
                if (fontInfo.displayTextResId != 0) {
                    context.getString(fontInfo.displayTextResId)
                } else
                    fontInfo.displayText ?: ""
            }
        }
    }

    // Stays null until onFinishInflate builds it, so every later use goes through a safe call and
    // does nothing before inflation.
    private var mFontTypeAdapter: FontTypeAdapter? = null
    private val mIndentFirstLineContainer by bindView<QMUIConstraintLayout>(R.id.indent_first_line_container)
    private val mIndentFirstLineText by bindView<WRTextView>(R.id.indent_text)
    private val mIndentArrow by bindView<AppCompatImageView>(R.id.indent_arrow)
    // The drawable is mutated before tinting, so the tint stays on this copy and does not reach
    // other users of the same resource. The value is null when the vector cannot be loaded.
    private val mIndentArrowDrawable = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.qbar.R.drawable.icon_general_arrow)?.let {
        resDrawable ->
        resDrawable.mutate()
        resDrawable.setTintList(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        return@let resDrawable
    }

    private val mFontSizeBar: WRHighSeekBar by bindView(R.id.reader_font_size_bar)
    private val mFontSizeMinusButton: WRMinusButton by bindView(R.id.reader_font_size_minus_button)
    private val mFontSizePlusButton: WRPlusButton by bindView(R.id.reader_font_size_plus_button)

    private val mFontWeightBar: WRHighSeekBar by bindView(R.id.reader_font_weight_bar)
    private val mFontWeightMinusButton: WRMinusButton by bindView(R.id.reader_font_weight_minus_button)
    private val mFontWeightPlusButton: WRPlusButton by bindView(R.id.reader_font_weight_plus_button)

    private val mPaddingBar: WRHighSeekBar by bindView(R.id.reader_padding_bar)
    private val mPaddingMinusButton: WRMinusButton by bindView(R.id.reader_padding_minus_button)
    private val mPaddingPlusButton: WRPlusButton by bindView(R.id.reader_padding_plus_button)

    private val mLineHeightBar: WRHighSeekBar by bindView(R.id.reader_line_height_bar)
    private val mLineHeightMinusButton: WRMinusButton by bindView(R.id.reader_line_height_minus_button)
    private val mLineHeightPlusButton: WRPlusButton by bindView(R.id.reader_line_height_plus_button)


    private val mFontList by bindView<WRRecyclerView>(R.id.reader_font_type_list)

    private val mCurFontName by bindView<WRTextView>(R.id.reader_font_cur_name)

    override fun onFinishInflate() {
        super.onFinishInflate()
        onlyShowTopDivider(0, 0, dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))

        // Pairs a transparent drawable with a black one through toStateList, and gives the label a
        // color state list to match.
        mIndentFirstLineContainer.background = ColorDrawable(Color.TRANSPARENT)
                .toStateList(ColorDrawable(Color.BLACK))
        mIndentFirstLineText.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        mIndentArrow.setImageDrawable(mIndentArrowDrawable)

        mFontSizeBar.setLeftImageView(R.drawable.icon_slider_font_smaller)
        mFontSizeBar.setRightImageView(R.drawable.icon_slider_font_larger)
        mFontSizeBar.drawTick = true
        // The thumb label shows the sp size for the slider level, converted with the current
        // language flag.
        mFontSizeBar.setThumbRender { tv, progress, _ ->
            tv.visibility = View.VISIBLE
            tv.text = PaintManager.getTextSizeSp(progress, isEn()).toString()
        }
        // The render methods treat progress equal to tickCount as the top end, so the plus button
        // turns off at level 11.
        mFontSizeBar.setTickCount(11)
        // Falls back to level 1 when the storage or its setting is missing.
        mFontSizeBar.setCurrentProgress(
                ReaderSQLiteStorage.sharedInstance()?.setting?.fontSize
                        ?: 1)
        // The callback is attached only after the stored level is restored, so restoring the level
        // cannot go through this table's onProgressChange.
        mFontSizeBar.setCallback(this)
        // The buttons only move the slider by one step. Applying the value and refreshing the
        // buttons happens in onProgressChange.
        mFontSizeMinusButton.onClick {
            mFontSizeBar.setCurrentProgress(mFontSizeBar.currentProgress - 1)
        }
        mFontSizePlusButton.onClick {
            mFontSizeBar.setCurrentProgress(mFontSizeBar.currentProgress + 1)
        }
        renderFontSizeButton()

        mFontWeightBar.setLeftImageView(R.drawable.icon_slider_font_lighter)
        mFontWeightBar.setRightImageView(R.drawable.icon_slider_font_heavier)
        mFontWeightBar.drawTick = true
        mFontWeightBar.setThumbRender { tv, _, _ ->
            tv.visibility = View.GONE
        }
        // Setting tickCount to size minus 1 makes each progress value an index into fontWeight.
        // For example, five weights give tickCount 4 and levels 0 to 4.
        mFontWeightBar.setTickCount(FontTypeManager.getInstance().fontWeight.size - 1)

        // Finds the stored weight by exact float equality, defaulting to 1.0f. indexOfFirst
        // returns -1 when no entry matches.
        val curFontWeight = FontTypeManager.getInstance().fontWeight.indexOfFirst {
            (ReaderSQLiteStorage.sharedInstance()?.setting?.fontWeight ?: 1.0f) == it
        }
        mFontWeightBar.setCurrentProgress(curFontWeight)
        mFontWeightBar.setCallback(this)
        mFontWeightMinusButton.onClick {
            mFontWeightBar.setCurrentProgress(mFontWeightBar.currentProgress - 1)
        }
        mFontWeightPlusButton.onClick {
            mFontWeightBar.setCurrentProgress(mFontWeightBar.currentProgress + 1)
        }
        renderFontWeightButton()

        mPaddingBar.setLeftImageView(R.drawable.icon_slider_font_smaller)
        mPaddingBar.setRightImageView(R.drawable.icon_slider_font_larger)
        mPaddingBar.drawTick = true
        mPaddingBar.setThumbRender { tv, _, _ ->
            tv.visibility = View.GONE
        }
        // Uses the same index mapping as font weight: one level for each padding type, from 0 to
        // pagePaddingTypeSize minus 1.
        mPaddingBar.setTickCount(PagePaddingManager.pagePaddingTypeSize - 1)
        mPaddingBar.setCurrentProgress(ReaderSQLiteStorage.sharedInstance()?.setting?.pagePaddingType ?: 1)
        mPaddingBar.setCallback(this)
        mPaddingMinusButton.onClick {
            mPaddingBar.setCurrentProgress(mPaddingBar.currentProgress - 1)
        }
        mPaddingPlusButton.onClick {
            mPaddingBar.setCurrentProgress(mPaddingBar.currentProgress + 1)
        }
        renderPaddingButton()

        mLineHeightBar.setLeftImageView(R.drawable.ic_icon_reader_tight)
        mLineHeightBar.setRightImageView(R.drawable.ic_icon_reader_pine)
        mLineHeightBar.drawTick = true
        mLineHeightBar.setThumbRender { tv, _, _ ->
            tv.visibility = View.GONE
        }
        // Line height has levels 0 to 6, and its stored lineHeightType is used directly as the
        // progress.
        mLineHeightBar.setTickCount(6)
        mLineHeightBar.setCurrentProgress(ReaderSQLiteStorage.sharedInstance()?.setting?.lineHeightType ?: 1)
        mLineHeightBar.setCallback(this)
        mLineHeightMinusButton.onClick {
            mLineHeightBar.setCurrentProgress(mLineHeightBar.currentProgress - 1)
        }
        mLineHeightPlusButton.onClick {
            mLineHeightBar.setCurrentProgress(mLineHeightBar.currentProgress + 1)
        }
        renderLineHeightButton()

        //首行缩进
        refreshIndentStatus()
        // Hides the action bar first, then lets the reader layout toggle the indent. The row label
        // is refreshed later by refreshIndentStatus when the sheet is shown again.
        mIndentFirstLineContainer.onClick {
            mActionHandler?.readerLayout?.hideActionBar()
            mActionHandler?.readerLayout?.handleIndentFirstLineChangeClick(true, false)
            BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.eink_click_indent_first_line,
                    "book_id:${mActionHandler?.bookId}")
        }

        // Selection starts from the Chinese font name and list, whatever isEn is here. setEn swaps
        // both later.
        var curFontName = ReaderSQLiteStorage.sharedInstance()?.setting?.fontName ?: ""

        var fontList = ReaderFontService.readerFontList
        val fontGroupList = FontTypeSettingTable.generateFontTypeTagList(fontList)
        // Group titles appear only for the Chinese list, and only when it produces more than one
        // tag group.
        val withGroupTitle = !isEn && fontGroupList.size > 1
        // Column count: 3 for English, 3 on small devices with group titles, 2 on other small
        // devices, and 5 otherwise. setEn repeats this rule.
        val column = if (isEn) 3 else if (isSmallDevice(resources) && withGroupTitle) 3 else if (isSmallDevice(resources)) 2 else 5
        val layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, column)
        mFontList.layoutManager = layoutManager
        // The gap between cells is 10 dp on large devices and 6 dp on all others.
        val itemSpacing = dip(if (isLargeDevice(resources)) { 10 } else { 6 })
        mFontList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // spread the spacing evenly over the columns of the grid
                val position = parent.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) return
                val spanCount = layoutManager.spanCount
                val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
                // With 5 columns and a gap of 10, columns 0 to 4 get left/right offsets of 0/8,
                // 2/6, 4/4, 6/2 and 8/0. Each cell loses 8 in total, and each gap between
                // neighbours is 8 + 2 = 10.
                outRect.left = spanIndex * itemSpacing / spanCount
                outRect.right = itemSpacing - (spanIndex + 1) * itemSpacing / spanCount
                outRect.bottom = itemSpacing
            }
        })
        val callback = object : FontTypeAdapter.Callback {
            override fun onItemClick(holder: FontTypeAdapter.FontItemHolder) {
                val fontProvider = holder.fontProvider
                // A holder with no provider, such as a group title or a "more" cell, ends the
                // click here.
                if (fontProvider == null) return
                val fileName = fontProvider.fontInfo.name

                var isTrial = false
                // The trial sheet opens without blocking the click. The font is still applied
                // below, marked as a trial.
                if (isTrialFont(fontProvider)) {
                    isTrial = true
                    showFontTrialPane(fontProvider)
                    BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.exposure_font_type_purchase, "book_id:${mActionHandler?.bookId}")
                }
                // A font that is still downloading, or is not yet ready, is only shown as
                // selected. onSelectedItemDownloadResult applies or reverts it later.
                if (fontProvider !is DownloadFontProvider || !fontProvider.isDownloading()) {
                    if (fontProvider.isReady()) {
                        saveFontSetting(fileName, isTrial, isEn)
                    }
                }

                // The selection and the "current choice" label move at once, even when the font
                // itself is not applied yet.
                mFontTypeAdapter?.setSelectedFontFileName(fileName)
                mCurFontName.setText("当前选择 · ${getDisplayTextWithFontProvider(context,fontProvider)}")
                mFontTypeAdapter?.notifyDataSetChanged()

                // Only the listed file names send a per-font launcher report. Every click still
                // sends the bus report below.
                when(fileName){
                    "TsangerYunHei-W04.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Cangeryunhei.report()
                    "system_default" -> KVLog.EInkLauncher.Reading_Font_Type_Lantinghei.report()
                    "SourceHanSerifCN-Medium_FDK_motify_strip.otf" -> KVLog.EInkLauncher.Reading_Font_Type_SourceHanSerif.report()
                    "FZJuZhenXinFang.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Juzhenxinfang.report()
                    "CEJK03-W04.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Cangerjinkai.report()
                    "FZOuDieZhengKai.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Oudiezhengkai.report()
                    "FZLanTingYuan.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Lantingyuan.report()
                    "FZShengShiKaiShu.ttf" -> KVLog.EInkLauncher.Reading_Font_Type_Shengshikaishu.report()
                }
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_font_type, "book_id:${mActionHandler?.bookId}&Font_Name:${fileName}")
            }

            override fun onClickMore() {
                mActionHandler?.showMoreFontTypeTable()
            }

            override fun onSelectedItemDownloadResult(holder: FontTypeAdapter.FontItemHolder, success: Boolean) {
                // Assumes a download result only arrives for a holder with a provider. A null
                // provider throws here.
                val fontProvider = holder.fontProvider!!
                if (success) {
                    saveFontSetting(fontProvider.fontInfo.name, isTrialFont(fontProvider), isEn)
                    mFontTypeAdapter?.notifyDataSetChanged()
                } else {
                    mFontTypeAdapter?.apply {
                        // A failed download moves the selection back to the font FontTypeManager
                        // is actually using.
                        setSelectedFontFileName(FontTypeManager.getInstance().fontName)
                    }
                    mFontTypeAdapter?.notifyDataSetChanged()
                }
            }
        }
        // The third argument is column × 3 when group titles are shown (15 on a 5-column grid) and
        // Int.MAX_VALUE otherwise.
        mFontTypeAdapter = FontTypeAdapter(context, callback, if (withGroupTitle) column * 3 else Int.MAX_VALUE).apply {
            setSelectedFontFileName(curFontName)
        }
        mFontTypeAdapter?.setData(fontList, withGroupTitle)
        mFontList.adapter = mFontTypeAdapter
    }

    // All four sliders share this callback, so the view id decides which setting changes. A slider
    // with any other id is ignored.
    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, touch: Boolean) {
        if (slider.id == R.id.reader_font_size_bar) {
            changeFontSize(slider, progress)
        } else if (slider.id == R.id.reader_font_weight_bar) {
            changeWeight(slider, progress)
        } else if (slider.id == R.id.reader_padding_bar) {
            changePadding(slider, progress)
        } else if (slider.id == R.id.reader_line_height_bar) {
            changeLineHeight(slider, progress)
        }
    }

    // Only progress changes matter to this table. The remaining slider events are left empty.
    override fun onStartMoving(slider: QMUISlider, progress: Int, tickCount: Int) {

    }

    override fun onTouchDown(slider: QMUISlider, progress: Int, tickCount: Int, touchThumb: Boolean) {

    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onStopMoving(slider: QMUISlider, progress: Int, tickCount: Int) {

    }

    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {

    }

    // Becoming visible re-reads the font and indent state, because they may have changed while the
    // sheet was hidden.
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            updateFontNameToUI()
            refreshIndentStatus()
        }
        super.setVisibility(visibility)
        // The screen repaint runs on every visibility change, hiding included.
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
    }

    override fun getDragOrScrollView(): View {
        return this
    }

    // Holds the latest requested level. It is read only when the posted Runnable runs, not when it
    // is posted.
    private var toSetSizeProgress = 0

    // fontStyleChange is notified before the new size reaches PaintManager and FontTypeManager,
    // and the relayout comes last.
    private val setSizeProgressAction = Runnable {
        mActionHandler?.fontStyleChange()
        PaintManager.setTextSizeLevel(toSetSizeProgress, isEn)
        FontTypeManager.getInstance().setTextSizeLevel(toSetSizeProgress)
        FontTypeManager.getInstance().requestLayout()
    }

    private fun changeFontSize(view: QMUISlider, progress: Int) {
        // No work is done when the stored size already equals the level, which skips an apply that
        // would change nothing.
        val current = ReaderSQLiteStorage.sharedInstance()?.setting?.fontSize == progress
        if (!current) {
            toSetSizeProgress = progress
            // Removing the pending Runnable before posting it again means only the last level
            // within 200 ms is applied. For example, dragging from 3 to 4 to 5 quickly applies 5
            // once.
            view.removeCallbacks(setSizeProgressAction)
            view.postDelayed(setSizeProgressAction, 200)
            // Both reports use a 1-based level, so progress 0 is reported as "1".
            KVLog.EInkLauncher.Reading_Font_Size.report((progress + 1).toString())
            BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_font_size, "book_id:${mActionHandler?.bookId}&Font_Size:${progress + 1}")
            renderFontSizeButton()
        }
    }

    private var toSetWeightProgress = 0

    private val setWeightProgressAction = Runnable {
        mActionHandler?.fontStyleChange()
        PaintManager.setFontWeightLevel(toSetWeightProgress)
        FontTypeManager.getInstance().setFontWeightLevel(toSetWeightProgress)
        FontTypeManager.getInstance().requestLayout()
    }

    private fun changeWeight(view: QMUISlider, progress: Int) {
        val weight = ReaderSQLiteStorage.sharedInstance()?.setting?.fontWeight ?: 1.0f
        // When the stored weight matches no entry, currentProgress is -1. Any level then differs
        // from it, so the change is always scheduled.
        val currentProgress = FontTypeManager.getInstance().fontWeight.indexOfFirst {
            weight == it
        }
        if (currentProgress != progress) {
            toSetWeightProgress = progress
            view.removeCallbacks(setWeightProgressAction)
            view.postDelayed(setWeightProgressAction, 200)
            KVLog.EInkLauncher.Reading_Font_Weight.report(progress.toString())
            BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_font_weight, "book_id:${mActionHandler?.bookId}&Font_Size:${progress + 1}")

            renderFontWeightButton()
        }
    }

    private var toSetPaddingType = 0

    // Padding and line height are written straight to the stored setting and saved, without going
    // through PaintManager.
    private val setPaddingAction = Runnable {
        mActionHandler?.fontStyleChange()
        ReaderSQLiteStorage.sharedInstance()?.setting?.apply {
            pagePaddingType = toSetPaddingType
            ReaderSQLiteStorage.sharedInstance()?.saveSetting(this)
        }
        FontTypeManager.getInstance().requestLayout()
    }

    private fun changePadding(view: QMUISlider, progress: Int) {
        val type = ReaderSQLiteStorage.sharedInstance()?.setting?.pagePaddingType
        // When the storage or its setting is missing, type is null and never equals progress. The
        // Runnable is then still posted, but it only notifies and relays out.
        if (type != progress) {
            toSetPaddingType = progress
            view.removeCallbacks(setPaddingAction)
            view.postDelayed(setPaddingAction, 200)
            renderPaddingButton()
        }
    }

    private var toSetLineHeight = 0

    private val setLineHeightAction = Runnable {
        mActionHandler?.fontStyleChange()
        ReaderSQLiteStorage.sharedInstance()?.setting?.apply {
            lineHeightType = toSetLineHeight
            ReaderSQLiteStorage.sharedInstance()?.saveSetting(this)
        }
        FontTypeManager.getInstance().requestLayout()
    }

    // Uses the same debounce as padding, with its own pending value and Runnable, so both can be
    // pending at once.
    private fun changeLineHeight(view: QMUISlider, progress: Int) {
        val type = ReaderSQLiteStorage.sharedInstance()?.setting?.lineHeightType
        if (type != progress) {
            toSetLineHeight = progress
            view.removeCallbacks(setLineHeightAction)
            view.postDelayed(setLineHeightAction, 200)
            renderLineHeightButton()
        }
    }

    private fun refreshIndentStatus() {
        // The label follows the account-level indent flag, not the stored reader setting.
        if (AccountSettingManager.getInstance().indentFirstLine) {
            mIndentFirstLineText.text = "首行缩进"
        } else {
            mIndentFirstLineText.text = "首行顶格"
        }
    }

    private fun renderFontSizeButton() {
        // Each minus button is disabled at level 0 and each plus button at tickCount. The four
        // render methods differ only in which slider they read.
        mFontSizeMinusButton.isEnabled = mFontSizeBar.currentProgress != 0
        mFontSizePlusButton.isEnabled = mFontSizeBar.currentProgress != mFontSizeBar.tickCount
    }

    private fun renderFontWeightButton() {
        mFontWeightMinusButton.isEnabled = mFontWeightBar.currentProgress != 0
        mFontWeightPlusButton.isEnabled = mFontWeightBar.currentProgress != mFontWeightBar.tickCount
    }

    private fun renderLineHeightButton() {
        mLineHeightMinusButton.isEnabled = mLineHeightBar.currentProgress != 0
        mLineHeightPlusButton.isEnabled = mLineHeightBar.currentProgress != mLineHeightBar.tickCount
    }

    private fun renderPaddingButton() {
        mPaddingMinusButton.isEnabled = mPaddingBar.currentProgress != 0
        mPaddingPlusButton.isEnabled = mPaddingBar.currentProgress != mPaddingBar.tickCount
    }

    // Chooses between the Chinese and English font lists, the stored name and the size conversion.
    // It starts false.
    private var isEn: Boolean = false
    fun isEn(): Boolean {
        return isEn
    }

    fun setEn(en: Boolean) {
        // Nothing is rebuilt when the language is unchanged. isEn is assigned only after the
        // block, so the block compares against the old value.
        if (isEn != en){
            mFontTypeAdapter?.apply {
                val curFontName = if (en) {
                    ReaderSQLiteStorage.sharedInstance()?.setting?.enFontName ?: ""
                } else {
                    ReaderSQLiteStorage.sharedInstance()?.setting?.fontName ?: ""
                }
                setSelectedFontFileName(curFontName)
            }

            val fontList = if (en) {
                FontRepo.getReaderEnFontList()
            } else {
                ReaderFontService.readerFontList
            }
            val enGroupList = FontTypeSettingTable.generateFontTypeTagList(fontList)
            val withGroupTitle = en == false && enGroupList.size > 1
            val column = if (en) 3 else if (isSmallDevice(resources) && withGroupTitle) 3 else if (isSmallDevice(resources)) 2 else 5
            (mFontList.layoutManager as GridLayoutManager).spanCount = column
            // The font list is replaced through setData, and the recomputed flag decides whether
            // group titles are shown.
            mFontTypeAdapter?.setData(fontList, withGroupTitle)
        }
        isEn = en
    }

    // Moves the grid selection to fontName and redraws it, without applying the font to the
    // reader.
    fun updateFontList(fontName: String){
        mFontTypeAdapter?.apply {
            setSelectedFontFileName(fontName)
        }
        mFontTypeAdapter?.notifyDataSetChanged()
    }

    // Redraws the grid with the current selection and data, for example after provider state has
    // changed.
    fun update() {
        mFontTypeAdapter?.notifyDataSetChanged()
    }

    // Makes the label and the applied font match a font that is actually usable, then reselects
    // the grid from storage.
    fun updateFontNameToUI(){
        var curFontName: String? = null
        if (isEn) {
            curFontName = ReaderSQLiteStorage.sharedInstance()?.setting?.enFontName
            WRLog.log(Log.INFO, TAG, "update en Font Name UI $curFontName")
            var provider = FontRepo.getReaderReadyEnFontProvider(curFontName ?: "")
            // When FontRepo returns a different ready provider, usually because the stored font is
            // not usable, that provider's font is applied to the reader and laid out again.
            if (provider.fontInfo.name != curFontName) {
                curFontName = provider.fontInfo.name
                PaintManager.setTypeface(curFontName!!,true)
                FontTypeManager.getInstance().setTextTypeface(curFontName!!,true)
                FontTypeManager.getInstance().requestLayout()
            }
            mCurFontName.setText("当前选择 · ${getDisplayTextWithFontProvider(context, provider)}")
        } else {
            curFontName = ReaderSQLiteStorage.sharedInstance()?.setting?.fontName
            WRLog.log(Log.INFO, TAG, "update Font Name UI $curFontName")
            var provider = FontRepo.getReaderReadyFontProvider(curFontName ?: "")
            if (provider.fontInfo.name != curFontName) {
                curFontName = provider.fontInfo.name
                PaintManager.setTypeface(curFontName!!,false)
                FontTypeManager.getInstance().setTextTypeface(curFontName!!,false)
                FontTypeManager.getInstance().requestLayout()
            }
            mCurFontName.setText("当前选择 · ${getDisplayTextWithFontProvider(context, provider)}")
        }

        // The selection is read from storage again after any swap above, rather than taken from
        // the provider.
        mFontTypeAdapter?.apply {
            val curFontName = if (isEn) {
                ReaderSQLiteStorage.sharedInstance()?.setting?.enFontName ?: ""
            } else {
                ReaderSQLiteStorage.sharedInstance()?.setting?.fontName ?: ""
            }
            setSelectedFontFileName(curFontName)
        }
        mFontTypeAdapter?.notifyDataSetChanged()
    }

    private fun showFontTrialPane(fontProvider: FontProvider) {
        val fontInfo = fontProvider.fontInfo
        MemberResourceTrialBottomSheetBuilder(context).apply {
            // Uses the resource id first and falls back to displayText, the reverse of the order
            // in getDisplayTextWithFontProvider.
            if (fontInfo.displayTextResId != 0) {
                this.setResourceName(fontInfo.displayTextResId)
            } else {
                this.setResourceName(fontInfo.displayText ?: "")
            }
            this.setTitleTypeface(FontTypeManager.getInstance().getTypeFace(fontInfo.name,isEn))
                .setTrialDuration(FontTypeManager.FONT_TRIAL_DURATION_MINUTE)
                .setOnUpgradeClickListener {
                    // Upgrading leaves the sheet for the membership purchase flow. Continuing only
                    // logs, and the trial font selected by the click stays applied.
                    mActionHandler?.gotoBuyMemberShip()
                    when (fontInfo.name) {
                        "FZJuZhenXinFang.ttf" -> KVLog.FontChoosed.Font_JuzhenXinfang_Upgrade_Membership.report()
                        "FZOuDieZhengKai.ttf" -> KVLog.FontChoosed.Font_OudieZhengkai_Upgrade_Membership.report()
                        "FZLanTingYuan.ttf" -> KVLog.FontChoosed.Font_LantingYuan_Upgrade_Membership.report()
                        "FZShengShiKaiShu.ttf" -> KVLog.FontChoosed.Font_ShengshiKaishu_Upgrade_Membership.report()
                    }
                    BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_font_type_purchase, "book_id:${mActionHandler?.bookId}")
                }
                .setOnContinueClickListener {
                    WRLog.log(Log.INFO, TAG, "continue font trial: ${fontInfo.name}")
                }
                .build().showForEPaper()
        }
    }

    // The adapter is released when the sheet is dismissed. Later calls to update methods still
    // reach this released adapter.
    override fun onDismiss() {
        mFontTypeAdapter?.release()
    }
}
