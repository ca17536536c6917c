/*
 * Builds a font picker panel with a transparent mask over a white content area. The content area
 * holds a header (collapse button, title, current-font subtitle), a tab row of font categories and
 * a view pager with one FontTypePagerView per category. On construction the views are laid out,
 * then initData picks the font list by language, groups it into tags with generateFontTypeTagList,
 * builds the pager adapter and tabs, and sets the subtitle. A page reports a selection through its
 * callback, which rewrites the subtitle and pushes the chosen name to every page. setVisibility
 * and updateFontList push names the same way, and hiding the panel releases the pages.
 */
package com.tencent.calvaza.reader.container.settingtable.fontTypeSetting

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.compose.core.helper.LogTag
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIPagerAdapter
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.font.FontProvider
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.font.ReaderFontService
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.fontTypeSetting.WREinkTabSegment
import com.tencent.calvaza.reader.container.settingtable.BaseSettingTable
import com.tencent.calvaza.reader.container.settingtable.FontSettingTable
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.util.appendCalvaZaLsRegularSpan
import kotlin.math.roundToInt
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.modifyConstraintLayoutParam

/**
 * language is turned into isEn, and that one flag picks the English or the default font list and
 * font name in every path below.
 */
class FontTypeSettingTable(context: Context, val language: String?) : BaseSettingTable(context), TouchInterface, LogTag {

    override val TAG: String = "FontTypeSettingTable"

    /**
     * Tapping anywhere in the padded container, not only the icon, calls
     * handleMoreFontTypeTableClick(false, true), which is the same call the mask makes, so both
     * ways of closing behave alike.
     */
    private val mBackContainer = run {
        val backContainer = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            setPadding(dip(10), dip(16), dip(10), dip(16))
            onClick {
                mActionHandler?.readerLayout?.handleMoreFontTypeTableClick(false, true)
            }
        }
        backContainer
    }

    /**
     * This view stretches from the top of the table down to the top of contentContainer (see
     * maskViewParams), so it covers all space the content does not use.
     */
    private val maskView = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        backgroundColor = Color.TRANSPARENT
        onClick {
            mActionHandler?.readerLayout?.handleMoreFontTypeTableClick(false, true)
        }
    }

    private val contentContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(Color.WHITE)
        setPadding(0, 0, 0, 0)
        onlyShowTopDivider(0, 0, dip(1), ContextCompat.getColor(context, R.color.config_color_separator_lighten))
    }

    /**
     * StateListDrawable uses the first entry whose states match, so disabled comes before pressed
     * and the empty state set is last as the fallback. The disabled copy is mutated so its alpha
     * (255 * 0.5 = 127.5, rounded to 128) does not leak into the normal drawable.
     */
    private val mBackButton = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        background = null
        contentDescription = "降下"
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_topbar_undeploy)!!
        val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_topbar_undeploy)!!.mutate().apply {
            alpha = (255 * 0.5).roundToInt()
        }
        val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_topbar_undeploy, android.R.color.white)
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            addState(intArrayOf(), normalDrawable)
        }
        setImageDrawable(stateListDrawable)
    }

    private val mTitleTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "字体"
        gravity = Gravity.CENTER_HORIZONTAL
        setTextColor(Color.BLACK)
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(16f)
        }
        typeface = Typeface.DEFAULT_BOLD
    }

    private val mSubTitleTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "当前选择 · 系统字体"
        gravity = Gravity.CENTER_HORIZONTAL
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(Color.BLACK)
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(10f)
        }
    }

    /**
     * Title and subtitle point at each other (title bottom to subtitle top, subtitle top to title
     * bottom), forming a vertical chain centred in the wrapper.
     */
    private val mTitleWrapper = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        val titleParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            bottomToTop = mSubTitleTextView.id
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
        }
        addView(mTitleTextView, titleParams)

        val subTitleParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = mTitleTextView.id
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
            bottomToBottom = constraintParentId
        }
        addView(mSubTitleTextView, subTitleParams)
    }

    /**
     * mBackButton is added into mBackContainer here, so both must be initialised before this
     * property, which their declaration order ensures. The title wrapper is centred over the full
     * header width, so the back button's width does not shift it.
     */
    private val mHeaderView = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()

        val backImageParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParent4()
        }
        mBackContainer.addView(mBackButton,backImageParams)

        val backContainerParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = constraintParentId
            alignParentVer()
        }
        addView(mBackContainer, backContainerParams)

        val titleParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
        }
        addView(mTitleWrapper, titleParams)
    }
    /**
     * Tag index equals pager position and tab index. The list is replaced in initData.
     */
    private var mFontTypeTagList: List<FontTypeTag> = listOf()
    private var mCurrentFontTypeTag = FontTypeTag.createDefaultFontTypeTag()

    /**
     * The pager only stores this callback; it answers through the table's isAtTop, which inspects
     * the current page.
     */
    private val mViewPager: CustomWRViewPager = CustomWRViewPager(context).apply {
        id = QMUIViewHelper.generateViewId()
        isAtTop = {
            this@FontTypeSettingTable.isAtTop()
        }
    }

    private val mTabSegment = WREinkTabSegment(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Declared before the init block, so it is already set when initData reads it.
     */
    var isEn = ReadBookService.isEnLanguage(language)

    init {

        // Pinned to the bottom with wrap-content height until updateToHeight sets an explicit
        // height; the mask then takes the rest above.
        val contentContainerParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        }
        this@FontTypeSettingTable.addView(contentContainer, contentContainerParams)

        val maskViewParams = ConstraintLayout.LayoutParams(matchParent, 0).apply {
            alignParentHor()
            bottomToTop = contentContainer.id
            topToTop = constraintParentId
        }
        this@FontTypeSettingTable.addView(maskView, maskViewParams)

        // Width 0 means the header spans between the parent edges, minus the 10dp margins.
        val headerParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
            topToTop = constraintParentId
            topMargin = dip(5)
            leftMargin = dip(10)
            rightMargin = dip(10)
        }
        contentContainer.addView(mHeaderView, headerParams)

        val tabSegmentParams = ConstraintLayout.LayoutParams(matchParent, dip(32)).apply {
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
            topToBottom = mHeaderView.id
            topMargin = dip(8)
            leftMargin = dip(20)
            rightMargin = dip(20)
        }
        contentContainer.addView(mTabSegment, tabSegmentParams)

        // A 0x0 size makes the pager fill the space from below the tabs to the bottom, and
        // constrainedHeight keeps it within those constraints.
        val viewPagerParams = ConstraintLayout.LayoutParams(0, 0).apply {
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
            topToBottom = mTabSegment.id
            bottomToBottom = constraintParentId
            constrainedHeight = true
            topMargin = dip(20)
            leftMargin = dip(20)
            rightMargin = dip(20)
        }
        contentContainer.addView(mViewPager, viewPagerParams)

        // Both run after every view has been added, because initData shows or hides the tabs and
        // fills the pager and subtitle.
        initView()
        initData()
    }

    private fun initData() {
        val fontProviderName = if (isEn) {
            FontTypeManager.getInstance().enFontName
        } else {
            FontTypeManager.getInstance().fontName
        }

        val fontProviderList = if (isEn) {
            FontRepo.getReaderEnFontList()
        } else {
            ReaderFontService.readerFontList
        }
        // A provider matches on its name, or on the name mapped old-to-new or new-to-old, so a
        // stored name in either scheme is found. If none match, fontProvider is null and the
        // subtitle is hidden.
        val fontProvider = fontProviderList.firstOrNull {
            it.fontInfo.name == fontProviderName ||
                it.fontInfo.name == FontRepo.mapOldNameToNewName(fontProviderName) ||
                    it.fontInfo.name == FontRepo.mapNewNameToOldName(fontProviderName)
        }

        mFontTypeTagList = generateFontTypeTagList(fontProviderList)
        // For a non-empty list, generateFontTypeTagList always puts the tag holding every provider
        // first.
        mCurrentFontTypeTag = mFontTypeTagList.first()
        // With only that one tag there are no categories, so the tab row is hidden. initTabSegment
        // skips the same case.
        if (mFontTypeTagList.size <= 1) {
            mTabSegment.visibility = GONE
        } else {
            mTabSegment.visibility = VISIBLE
        }
        // initViewPager must run first: it assigns the lateinit mPagerAdapter that
        // updateSubTitleTextView iterates.
        initViewPager()
        updateSubTitleTextView(fontProvider)
    }

    /**
     * Each label is the tag name plus its count in parentheses. Choosing tab i jumps the pager to
     * page i without animation, and tab 0 starts selected.
     */
    private fun initTabSegment() {
        if (mFontTypeTagList.size <= 1) {
            return
        } else {
            val list = mFontTypeTagList.mapIndexed { _, fontTypeTag ->
                SpannableStringBuilder().append(fontTypeTag.name).appendCalvaZaLsRegularSpan("(${fontTypeTag.count()})")
            }
            mTabSegment.updateList(list) {
                mViewPager.setCurrentItem(it, false)
            }
            mTabSegment.setSelect(0)
        }
    }

    private fun initView() {
        onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
    }

    private lateinit var mPagerAdapter: QMUIPagerAdapter

    /**
     * The adapter forwards primary-item changes here, and nothing is done with them.
     */
    private fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {

    }

    private fun getPagerCount() = mFontTypeTagList.size

    /**
     * A position past the end falls back to the first tag. Each page gets the subtitle callback,
     * the current action handler, the tag's providers and the isNewMode flag.
     */
    private fun hydrate(container: ViewGroup, position: Int) : FontTypePagerView {
        val fontTypeTag = if (getPagerCount() > position) {
            mFontTypeTagList[position]
        } else {
            mFontTypeTagList[0]
        }
        val fontTypePlayListView = FontTypePagerView(container.context, isNewMode()).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
            setUpdateSubTitleTextView { provider ->
                this@FontTypeSettingTable.updateSubTitleTextView(provider)
            }
            setMActionHandler(this@FontTypeSettingTable.mActionHandler)
            updateAdapter(fontTypeTag.data, isEn)
        }
        return fontTypePlayListView
    }

    /**
     * The adapter's pages are the tags: count is the tag count, and each page is built by hydrate.
     */
    private fun initViewPager() {
        mPagerAdapter = object : QMUIPagerAdapter() {
            override fun getCount(): Int {
                return this@FontTypeSettingTable.getPagerCount()
            }

            override fun hydrate(container: ViewGroup, position: Int): Any {
                return this@FontTypeSettingTable.hydrate(container, position)
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                this@FontTypeSettingTable.setPrimaryItem(container, position, `object`)
            }

            override fun destroy(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as FontTypePagerView)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // Recording the page by position in mScrapItems is what lets isAtTop find the page now
            // on screen.
            override fun populate(container: ViewGroup, `object`: Any, position: Int) {
                mScrapItems.put(position, `object` as FontTypePagerView)
                container.addView(`object` as View)
            }
        }
        mViewPager.isNestedScrollingEnabled = false
        mViewPager.adapter = mPagerAdapter
        // A limit of count - 1 keeps every page alive, so each() reaches all of them. For example,
        // 4 tags give a limit of 3, retaining all 4 pages. ViewPager raises values below 1 to its
        // default.
        mViewPager.offscreenPageLimit = mPagerAdapter.count - 1
        // Tabs are set up only after the adapter is attached, since their callback moves the
        // pager.
        initTabSegment()
    }

    private fun isAtTop(): Boolean {
        val currentPosition = mViewPager.currentItem
        // Uses the page stored by populate for the pager's current position.
        return mScrapItems[currentPosition].isAtTopWithListView()
    }

    private fun isNewMode(): Boolean {
        // New mode applies only to non-English lists that have categories.
        return !isEn && mFontTypeTagList.size > 1
    }

    /**
     * A null provider or a blank display name hides the subtitle. Otherwise the subtitle shows the
     * name and every page marks that provider's name as selected.
     */
    private fun updateSubTitleTextView(selectedFontProvider: FontProvider?) {
        if (selectedFontProvider == null) {
            mSubTitleTextView.visibility = GONE
            return
        }
        val fontName = FontSettingTable.getDisplayTextWithFontProvider(context, selectedFontProvider, isEn)
        if (fontName.isBlank()) {
            mSubTitleTextView.visibility = GONE
        } else {
            mSubTitleTextView.visibility = VISIBLE
            mSubTitleTextView.text = "当前选择 · $fontName"
            mPagerAdapter.each {
                (it as FontTypePagerView).setSelectedFontFileName(selectedFontProvider.fontInfo.name)
                false // visit every page
            }
        }
    }

    private val mScrapItems: SparseArray<FontTypePagerView> = SparseArray()

    /**
     * Touches passed in by the touch system go through this view's normal dispatch.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While visible, the panel claims every touch. Otherwise it defers to the TouchInterface
     * default.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility == VISIBLE) {
            return true
        }
        return super<TouchInterface>.interceptTouch(ev)
    }

    override fun iteratorIntercept(event: MotionEvent): Boolean {
        return super<TouchInterface>.iteratorIntercept(event)
    }

    override fun cancel() {
        super<TouchInterface>.cancel()
    }

    override fun resetTouch() {
        super<TouchInterface>.resetTouch()
    }

    fun release() {
        mPagerAdapter.each {
            (it as FontTypePagerView).release()
            false // visit every page
        }
    }

    /**
     * Becoming visible re-reads the current font name from FontTypeManager and marks it on every
     * page. Any other value (INVISIBLE or GONE) releases the pages first. The super call comes
     * last in both cases.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            val fontProviderName = if (isEn) {
                FontTypeManager.getInstance().enFontName
            } else {
                FontTypeManager.getInstance().fontName
            }
            mPagerAdapter.each {
                (it as FontTypePagerView).setSelectedFontFileName(fontProviderName)
                false // visit every page
            }
        } else {
            release()
        }
        super.setVisibility(visibility)
    }

    /**
     * Marks fontName as selected on every page, for callers that know the new name.
     */
    fun updateFontList(fontName: String) {
        mPagerAdapter.each {
            (it as FontTypePagerView).setSelectedFontFileName(fontName)
            false // visit every page
        }
    }

    /**
     * Fixes the content height. The mask's bottom follows the content's top, so it shrinks or
     * grows to match.
     */
    fun updateToHeight(toHeight: Int) {
        contentContainer.modifyConstraintLayoutParam {
            height = toHeight
        }
    }

    // Swiping is disabled; pages are switched through the tab segment only.
    class CustomWRViewPager : WRViewPager {
        constructor(context: Context) : super(context)
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        /**
         * Stored only; this class itself never calls it.
         */
        var isAtTop: (() ->Boolean)? = null

        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
            return false
        }

        override fun onTouchEvent(ev: MotionEvent?): Boolean {
            return false
        }
    }

    companion object {
        /**
         * Empty input gives an empty list, and input with no non-blank fontType gives only the all
         * tag. Otherwise providers are grouped by fontType and sorted inside each group by
         * singleTypeIndex. Each group's index is the fontTypeIndex of the group's first item
         * before that sort, and groups are ordered by this index. Example: A(x, index 2), B(y,
         * index 1), C(x), D(no type) give [all(A,B,C,D), y(B), x(...)]. D appears only under the
         * all tag.
         */
        fun generateFontTypeTagList(allData: List<FontProvider>) : List<FontTypeTag> {
            if (allData.isEmpty()) return listOf()
            val allInfo = FontTypeTag("全部", allData, 0)
            val fontTypeList = allData.filter {
                it.fontInfo.fontType?.isNotBlank() == true
            }
            if (fontTypeList.isEmpty()) return listOf(allInfo)
            val resultList = mutableListOf<FontTypeTag>()
            // The all tag is added before the groups are sorted, so it always stays first
            // regardless of its index of 0.
            resultList.add(allInfo)
            val fontTypeMap = fontTypeList.groupBy {
                it.fontInfo.fontType ?: ""
            }
            resultList += fontTypeMap.map {
                val itemList = it.value.sortedBy { it.fontInfo.singleTypeIndex }
                FontTypeTag(it.key, itemList, it.value.firstOrNull()?.fontInfo?.fontTypeIndex ?: 0)
            }.sortedBy {
                it.index
            }
            return resultList.toList()
        }
    }
}
