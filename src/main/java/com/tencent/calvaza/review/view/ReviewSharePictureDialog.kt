/*
 * Builds and shows a bottom-sheet dialog that previews a shareable picture of a book passage, a
 * review, a single reader page bitmap or article text, and then sends that picture to a share
 * channel. A private constructor sets mType and the content fields, and each factory in the
 * companion object picks one. init() copies those fields into the lazily created
 * ReviewSharePicture, applies the saved style, colour and QR-code defaults, and adds the preview
 * and the share buttons. The edit sheet changes the preview live. Its save button stores the
 * current choices as defaults, and its cancel button restores the mLast* values captured in
 * init().
 */
package com.tencent.calvaza.review.view

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.n
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView
import com.tencent.moai.diamond.util.UriUtil
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.container.touch.SelectionClip.RichTextClip
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.ui.BaseSharePictureDialog
import com.tencent.calvaza.ui.BaseSharePictureDialog.ShareItem
import com.tencent.calvaza.ui.BottomSheetSharePictureDialog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.permission.PermissionActivity
import java.util.regex.Pattern

// mType: 0 = reader, 1 = review, 2 = reader single bitmap, 3 = MP text
class ReviewSharePictureDialog private constructor(context: Context, @param:SharePictureTypeDef private val mType: Int) : BottomSheetSharePictureDialog(context) {
    /**
     * Only called from the tweet button. If it is null, that click does nothing.
     */
    private var mOnRetweetListener: OnRetweetListener? = null
    /**
     * Lazy so that the renderer is first built inside init(), after the secondary constructor
     * bodies have already assigned mRichTextClip. An eager initializer would run in the primary
     * constructor and always see null.
     */
    private val mReviewSharePicture: ReviewSharePicture by lazy {
        ReviewSharePicture(context, mType, mRichTextClip)
    }

    /**
     * The style and colour values are R.id view ids, not indexes. Cancel in the edit sheet
     * restores these, and init() is the only place that sets them.
     */
    internal var mLastSharePictureStyle = R.id.share_picture_style_0
    internal var mLastSharePicutureBackgroundColor = R.id.share_picture_color_white
    /**
     * -1 marks the minimum grid item width as not yet loaded. calculateItemWidth fills it on first
     * use and reuses it after that.
     */
    private var mMinItemWidth = -1

    private var mBook: Book? = null
    private var mReview: Review? = null
    var mRichTextClip: RichTextClip? = null
    var mSingleBitmapData: SingleBitmapData? = null


    /**
     * Starts true, but init() overwrites it with the saved preference, and only when
     * mSupportQRCode also holds.
     */
    internal var mLastShareWithQRCode = true
    /**
     * Decides whether the QR option button exists at all and whether the QR preference may be
     * saved.
     */
    private var mSupportQRCode: Boolean = false

    /**
     * Article-text mode (type 3). It needs the book and the generated clip, and the review may be
     * null. With a null review the QR code is not supported.
     */
    private constructor(context: Context, book: Book,
                        review: Review?, richTextClip: RichTextClip) : this(context, 3) {
        mBook = book
        mReview = review
        mRichTextClip = richTextClip
    }

    // 阅读器分享图片
    private constructor(context: Context, book: Book,
                        richTextClip: RichTextClip) : this(context, 0) {
        mBook = book
        mRichTextClip = richTextClip
    }

    // 阅读器单页bitmap分享
    private constructor(context: Context, singleBitmapData: SingleBitmapData) : this(context, 2) {
        mSingleBitmapData = singleBitmapData
    }

    /**
     * Review mode (type 1) without a text clip. The tweet button then finds neither a clip nor
     * bitmap data and does nothing.
     */
    private constructor(context: Context, review: Review) : this(context, 1) {
        mReview = review
    }

    /**
     * Review mode with a clip. createDialogForReview uses this for review type 7, building the
     * clip from the review's abs.
     */
    private constructor(context: Context, review: Review, richTextClip: RichTextClip) : this(context, 1) {
        mReview = review
        mRichTextClip = richTextClip
    }

    /**
     * Left and right padding come from the same call. Top and bottom padding are zero, so the
     * preview runs flush to the container's top and bottom.
     */
    override fun getContainerPaddingLeft(): Int {
        return f.t(context, 24)
    }

    override fun getContainerPaddingTop(): Int {
        return 0
    }

    override fun getContainerPaddingRight(): Int {
        return f.t(context, 24)
    }

    override fun getContainerPaddingBottom(): Int {
        return 0
    }

    /**
     * Inflated with mBaseView so layout params resolve, but not attached. Adding it is left to the
     * base class.
     */
    override fun getBottomPanelView(): View {
        return LayoutInflater.from(context).inflate(R.layout.share_picture_dialog_shareto_panel, mBaseView, false)
    }

    override fun init() {
        // The setters must run before setStyle, invalidate and render below, so that the first
        // drawn preview already has its content.
        mReviewSharePicture.setBook(mBook)
        mReviewSharePicture.setReview(mReview)
        mReviewSharePicture.setSingleBitmapData(mSingleBitmapData)

        // Checked in order. Type 0 needs a book. Type 3 needs both a book and a review. Type 1
        // needs a review whose book is neither an MP article nor a comic. Type 2 needs a non-empty
        // bookId. Any other case, or any missing field, gives false.
        mSupportQRCode = if (mType == 0 && mBook != null) {
            true
        } else if (mType == 3 && mBook != null && mReview != null) {
            true
        } else if (mType == 1 && mReview?.book != null
                && !BookHelper.isMPArticleBook(mReview?.book)
                && !BookHelper.isComicBook(mReview?.book)) {
            true
        } else if (mType == 2) {
            // A null bitmap data or a null bookId falls through the elvis operator to false. An
            // empty string also gives false.
            mSingleBitmapData?.bookId?.run {
                this.isNotEmpty()
            } ?: false
        } else {
            false
        }

        // Saved index 1, 2 or 3 maps to that style id. 0 or any value out of range falls back to
        // style 0. saveCurrentAsDefaultTemplate uses the reverse mapping.
        val style = when(AccountSettingManager.instance.sharePictureStyleIndex) {
            1 -> R.id.share_picture_style_1
            2 -> R.id.share_picture_style_2
            3 -> R.id.share_picture_style_3
            else -> R.id.share_picture_style_0
        }
        // Saved colour index 1 gives pink and 2 gives black. Anything else gives white.
        val theme = when(AccountSettingManager.instance.sharePictureBackgroundColorIndex) {
            1 -> R.id.share_picture_color_pink
            2 -> R.id.share_picture_color_black
            else -> R.id.share_picture_color_white
        }

        mLastSharePictureStyle = style
        mLastSharePicutureBackgroundColor = theme
        // A saved "with QR" preference is ignored for content that cannot carry a code, so the
        // cancel baseline and the preview agree.
        mLastShareWithQRCode = mSupportQRCode && AccountSettingManager.instance.sharePictureWithQrCode

        mReviewSharePicture.setStyle(style)
        mReviewSharePicture.setTheme(theme)
        mReviewSharePicture.isNeedQRCode = mLastShareWithQRCode
        mReviewSharePicture.invalidate()
        val previewView  = mReviewSharePicture.view
        // The preview is added before the share buttons are built and before render().
        // scrollContentToBottom then treats it as the last child unless other views were added.
        mContentContainer.addView(previewView)
        initShareToButtons()
        mReviewSharePicture.render()
    }

    private fun initPictureEditPanel(panel: View, dialog: Dialog) {
        val resources = context.resources

        // The panel is freshly inflated on each open, so its buttons are added here every time
        // with no duplicates.
        val styleSelectorBar = panel.findViewById<SharePictureDialogOptionBarView>(R.id.share_picture_style_selector)
        // mapOf keeps insertion order, so the style buttons appear as style 0, 3, 2, 1. Each
        // button's id is the style id itself, which the click listener passes straight to
        // setStyle.
        val styleIconResIdMap = mapOf(
                R.id.share_picture_style_0 to R.drawable.icon_review_share_template_1,
                R.id.share_picture_style_3 to R.drawable.icon_review_share_template_4,
                R.id.share_picture_style_2 to R.drawable.icon_review_share_template_3,
                R.id.share_picture_style_1 to R.drawable.icon_review_share_template_2
        )

        val styleSelectedClickListener = View.OnClickListener { v ->
            mReviewSharePicture.setStyle(v.id)
            mReviewSharePicture.invalidate()
        }

        val iterator = styleIconResIdMap.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            val button = styleSelectorBar!!.addButton(value.orZeroIfNull(), 0)
            button.id = key
            // The checked state comes from the live preview, not the saved default. Reopening the
            // sheet after an unsaved change shows that change.
            button.isChecked = key == mReviewSharePicture.currentStyle
            button.setOnClickListener(styleSelectedClickListener)
        }

        val backgroundColorSelectorBar = panel.findViewById<SharePictureDialogOptionBarView>(R.id.share_picture_color_selector)
        // Colour buttons use colour values instead of icons, which is why addButton gets 0 for the
        // icon and the colour as the second argument.
        val themeColorResIdMap = mapOf(
                R.id.share_picture_color_white to
                        ContextCompat.getColor(context, R.color.share_picture_selector_color_on_white),
                R.id.share_picture_color_pink to
                        ContextCompat.getColor(context, R.color.share_picture_selector_color_on_pink),
                R.id.share_picture_color_black to
                        ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
        )
        val limitSelectedClickListener = View.OnClickListener { v ->
            mReviewSharePicture.setTheme(v.id)
            mReviewSharePicture.invalidate()
        }


        val iterator2 = themeColorResIdMap.iterator()
        while (iterator2.hasNext()) {
            val (key, value) = iterator2.next()
            val button = backgroundColorSelectorBar!!.addButton(0, value.orZeroIfNull())
            button.id = key
            button.isChecked = key == mReviewSharePicture.currentTheme
            button.setOnClickListener(limitSelectedClickListener)
        }



        val decorationSelectorContainer = panel.findViewById<LinearLayout>(R.id.share_picture_decoration_selector_container)
        // Only the QR decoration exists. Its value 0 is never used, because QR buttons get a
        // state-list drawable instead of setImageResource.
        val decorationResIdMap = mapOf(
                R.id.share_picture_decoration_qrcode to 0
        )
        val decorationSelectedListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.share_picture_decoration_qrcode -> {
                    // Toggles the activated state on the view itself. That state both drives the
                    // drawable and becomes the preview flag.
                    val activated = !v.isActivated
                    v.isActivated = activated
                    mReviewSharePicture.isNeedQRCode = activated
                    mReviewSharePicture.invalidate()
                    if (activated) {
                        // Scrolling after enabling the code lets the user see it, given that the
                        // code is drawn near the bottom of the preview.
                        scrollContentToBottom()
                    }
                }
                else -> {
                }
            }
        }
        val iterator3 = decorationResIdMap.iterator()
        while (iterator3.hasNext()) {
            val decorationSavedKey = iterator3.next().key
            // 默认展示和开启
            var defaultActivated = AccountSettingManager.instance.sharePictureWithQrCode
            if (decorationSavedKey == R.id.share_picture_decoration_qrcode) {
                defaultActivated = mSupportQRCode && defaultActivated
                mReviewSharePicture.isNeedQRCode = defaultActivated
                // Unsupported content gets no QR button. The container then stays empty, and the
                // whole decoration row is hidden below.
                if (!mSupportQRCode) {
                    continue
                }
            }
            val drawButton = ImageButton(context)
            drawButton.id = decorationSavedKey
            drawButton.setPadding(0, 0, 0, 0)
            drawButton.scaleType = ImageView.ScaleType.CENTER
            drawButton.setOnClickListener(decorationSelectedListener)
            if (decorationSavedKey == R.id.share_picture_decoration_qrcode) {
                // Two drawables are loaded from the same icon, and only the normal one is
                // recoloured gray. Sharing one instance would tint the activated state too.
                val activatedDrawable = g.w(context, R.drawable.icon_share_picture_qrcode)
                val normalDrawable = g.w(context, R.drawable.icon_share_picture_qrcode)
                g.c(normalDrawable, ContextCompat.getColor(context, R.color.config_color_gray_4))
                val stateListDrawable = StateListDrawable()
                // The activated state must be added before the empty state set, because a
                // StateListDrawable uses the first state that matches and an empty set matches
                // everything.
                stateListDrawable.addState(intArrayOf(android.R.attr.state_activated), activatedDrawable)
                stateListDrawable.addState(intArrayOf(), normalDrawable)
                drawButton.setImageDrawable(stateListDrawable)
            } else {
                drawButton.setImageResource(decorationResIdMap[decorationSavedKey].orZeroIfNull())
            }

            drawButton.setBackgroundDrawable(
                    SharePictureDialogOptionBarView.createButtonDrawable(context, 0,
                            ContextCompat.getColor(context, R.color.share_picture_selector_color_qrcode))
            )

            // RadioGroup.LayoutParams is used even though the parent is a LinearLayout. It extends
            // LinearLayout.LayoutParams, so width, height and right margin still apply.
            val itemLayoutParams = RadioGroup.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.share_picture_option_item_width),
                    resources.getDimensionPixelSize(R.dimen.share_picture_option_item_height_small))
            itemLayoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.share_picture_option_item_space)

            decorationSelectorContainer!!.addView(drawButton, itemLayoutParams)
            if (decorationSavedKey == R.id.share_picture_decoration_qrcode) {
                // Set after the button is added, so the state-list drawable shows the right icon
                // on first draw.
                drawButton.isActivated = defaultActivated
            }
        }

        // The decoration section and its divider are shown only if at least one option button was
        // added.
        val hasOptions = decorationSelectorContainer!!.childCount > 0
        val decorationContainer = panel.findViewById<View>(R.id.share_picture_decoration_container)
        val decorationContainerDivider = panel.findViewById<View>(R.id.share_picture_decoration_container_divider)
        if (hasOptions) {
            decorationContainer!!.visibility = View.VISIBLE
            decorationContainerDivider!!.visibility = View.VISIBLE
        } else {
            decorationContainer!!.visibility = View.GONE
            decorationContainerDivider!!.visibility = View.GONE
        }

        val saveAsDefaultBtn = panel.findViewById<View>(R.id.share_picture_toolbar_share)
        // Saving persists the current choices and closes the sheet. The mLast* baselines are not
        // updated here.
        saveAsDefaultBtn!!.setOnClickListener {
            saveCurrentAsDefaultTemplate()
            dialog.dismiss()
        }

        val cancelBtn = panel.findViewById<View>(R.id.share_picture_toolbar_cancel)
        cancelBtn!!.setOnClickListener {
            // Each field is rolled back only if it differs, and invalidate runs only when
            // something changed. Cancelling with no edits does not redraw.
            var hasChange = false
            if (mLastSharePictureStyle != mReviewSharePicture.currentStyle) {
                mReviewSharePicture.setStyle(mLastSharePictureStyle)
                hasChange = true
            }
            if (mLastSharePicutureBackgroundColor != mReviewSharePicture.currentTheme) {
                mReviewSharePicture.setTheme(mLastSharePicutureBackgroundColor)
                hasChange = true
            }
            if (mLastShareWithQRCode != mReviewSharePicture.isNeedQRCode) {
                mReviewSharePicture.isNeedQRCode = mLastShareWithQRCode
                hasChange = true
            }

            if (hasChange) {
                mReviewSharePicture.invalidate()
            }
            dialog.dismiss()
        }
    }

    internal fun scrollContentToBottom() {
        // The count is read before posting, and the post defers the scroll until pending layout
        // has run. At that point the last child's bottom plus the bottom padding gives the scroll
        // target.
        val lastChildIndex = mContentContainer.childCount
        if (lastChildIndex > 0) {
            mContentContainer.post {
                val extraHeight = mContentContainer.getChildAt(lastChildIndex - 1).bottom + mContentContainer.paddingBottom
                mContentContainer.smoothScrollTo(0, extraHeight)
            }
        }
    }


    private fun initShareToButtons() {
        // The tag is the item name set by createItemView and is turned back into a ShareItem. The
        // dialog closes right after the share listener starts, even though that listener waits for
        // a permission result.
        val shareClickListener = View.OnClickListener { v ->
            val item = ShareItem.fromItemName(v.tag as String)
            getShareClickListener(item).onClick(v)
            dismiss()
        }

        val bottomView = mBottomPanelView
        val buttonClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.share_picture_close_button -> {
                    dismiss()
                }
                R.id.share_picture_tweet_button -> {
                    // A rich text clip wins over bitmap data when both are set. The bitmap's clip
                    // is cast to SelectionClip to fit the listener's single signature.
                    if (mRichTextClip != null) {
                        mOnRetweetListener?.run {
                            this.onRetweet(mRichTextClip as RichTextClip)
                        }
                    } else if (mSingleBitmapData != null) {
                        mOnRetweetListener?.run {
                            this.onRetweet(mSingleBitmapData?.bitmapClip as SelectionClip)
                        }
                    }
                }
                R.id.share_picture_select_style -> {
                    showPictureEditDialog()
                }
            }
        }


        /**
         * 分享渠道按钮
         */
        val shareLinearLayout = bottomView.findViewById<ViewGroup>(R.id.bottom_sheet_second_linear_layout)

        // One button is built per ShareItem index from 0 to count()-1, so the row always lists
        // every channel in index order.
        val itemShareDataList = mutableListOf<ShareItem>()
        val shareItemCount = ShareItem.count()
        for (i in 0 until shareItemCount) {
            val shareItem = ShareItem.from(i)
            itemShareDataList.add(shareItem)
        }

        // Using the shorter screen side keeps item widths the same in portrait and landscape.
        val screenWidth = Math.min(f.getScreenWidth(context), f.getScreenHeight(context))
        val colCount = itemShareDataList.size
        val itemWidth = calculateItemWidth(screenWidth, colCount, shareLinearLayout!!.paddingLeft, shareLinearLayout!!.paddingRight)
        for (shareItem in itemShareDataList) {
            val icon = AppCompatResources.getDrawable(context, shareItem.iconRes)
            val itemView = createItemView(icon, shareItem.itemName, shareItem.itemName)
            itemView.setOnClickListener(shareClickListener)
            shareLinearLayout!!.addView(itemView, itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        }


        /**
         * 转发按钮
         */
        val tweetBtn = mBottomPanelView.findViewById<View>(R.id.share_picture_tweet_button)
        // The tweet button is made visible for every type except review mode, so in review mode it
        // keeps its visibility from the layout. Type 3 gets its own title text.
        if (mType != 1) {
            tweetBtn!!.visibility = View.VISIBLE
            if (mType == 3) {
                (tweetBtn!!.findViewById<View>(R.id.title) as TextView).setText(R.string.share_picture_tweet_mp)
            }
        }
        // The listener is attached whatever the visibility. Clicks are handled the same way in
        // every mode.
        tweetBtn!!.setOnClickListener(buttonClickListener)

        /**
         * 样式选择按钮
         */
        val styleBtn = mBottomPanelView.findViewById<View>(R.id.share_picture_select_style)
        styleBtn!!.setOnClickListener(buttonClickListener)

        mBottomPanelView.findViewById<View>(R.id.share_picture_close_button)!!.setOnClickListener(buttonClickListener)
    }

    private fun calculateItemWidth(screenSize: Int, titleItemCount: Int,
                                   paddingLeft: Int, paddingRight: Int): Int {
        // Example: screen 1080 with no padding, a minimum of 200 and 5 items gives minW 1000 and
        // remain 80. Since 80 is less than 200, the width becomes 1080/(1080/200) = 1080/5 = 216,
        // and 216*5 fits exactly.
        if (mMinItemWidth == -1) {
            mMinItemWidth = n.A(context, R.attr.qmui_bottom_sheet_grid_item_mini_width)
        }
        // 外层每个 item 的宽度
        var itemWidth = mMinItemWidth
        val minW = paddingLeft + paddingRight + mMinItemWidth * titleItemCount
        val remain = screenSize - minW
        // This branch runs only when all items fit with a leftover smaller than one item. The
        // leftover is then spread by dividing the usable width by how many minimum-width items
        // fit.
        if (titleItemCount >= 3 && 0 < remain && remain < itemWidth) {
            itemWidth = (screenSize - paddingRight - paddingLeft) / ((screenSize - paddingRight - paddingLeft) / itemWidth)
        }

        // When the items overflow, the width shrinks so that about n.5 items show, hinting that
        // the row scrolls. Example: 6 items at 200 on 1080 gives 1080/(5+0.5) = 196. Only the left
        // padding is subtracted here.
        if (itemWidth * titleItemCount > screenSize - paddingLeft - paddingRight) {
            val realScreenSize = screenSize - paddingLeft
            val realMinW = itemWidth
            itemWidth = (realScreenSize / (realScreenSize / realMinW + .5f)).toInt()
        }
        return itemWidth
    }

    /**
     * The tag is stored on the returned view, and initShareToButtons reads it back as the share
     * item name. The view is inflated with no parent.
     */
    fun createItemView(icon: Drawable?, text: CharSequence,
                       tag: Any): QMUIBottomSheetItemView {
        val itemView = LayoutInflater.from(context).inflate(R.layout.qmui_bottom_sheet_grid_item, null, false) as QMUIBottomSheetItemView
        val tv = itemView.findViewById(R.id.grid_item_title) as TextView
        tv.text = text
        itemView.tag = tag
        val imageView = itemView.findViewById<View>(R.id.grid_item_image) as AppCompatImageView
        imageView.setImageDrawable(icon)
        return itemView
    }

    internal fun showPictureEditDialog() {
        // A separate bottom sheet is opened each time. Its panel edits the same
        // mReviewSharePicture shown behind it.
        val dialog = QMUIBottomSheet(context)
        val editPanel = LayoutInflater.from(context).inflate(R.layout.share_picture_dialog_bottom_panel, null, false)
        initPictureEditPanel(editPanel, dialog)
        dialog.setContentView(editPanel)
        dialog.show()
    }

    override fun getShareClickListener(item: ShareItem?): View.OnClickListener {
        return View.OnClickListener {
            // The share runs only after storage permission is granted, using the renderer's
            // shareLayout as the picture source. A denied request shares nothing.
            PermissionActivity.request(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { success ->
                if (success) {
                    item?.share(context, mReviewSharePicture.shareLayout, this@ReviewSharePictureDialog)
                }
            }
            // The template log is reported on every click as soon as it happens, whether or not
            // permission is later granted. Types 0, 2 and 3 report book-content events, and review
            // mode reports review events.
            val isBookContent = mType == 0 || mType == 3 || mType == 2
            when(mReviewSharePicture.currentStyle) {
                R.id.share_picture_style_0 -> {
                    OsslogCollect.logReport(if (isBookContent) OsslogDefine.BookContentShareItem.TEMPLATE1 else OsslogDefine.ReviewShareItem.TEMPLATE1)
                }
                R.id.share_picture_style_1 -> {
                    OsslogCollect.logReport(if (isBookContent) OsslogDefine.BookContentShareItem.TEMPLATE2 else OsslogDefine.ReviewShareItem.TEMPLATE2)
                }
                R.id.share_picture_style_2 -> {
                    OsslogCollect.logReport(if (isBookContent) OsslogDefine.BookContentShareItem.TEMPLATE3 else OsslogDefine.ReviewShareItem.TEMPLATE3)
                }
                R.id.share_picture_style_3 -> {
                    OsslogCollect.logReport(if (isBookContent) OsslogDefine.BookContentShareItem.TEMPLATE4 else OsslogDefine.ReviewShareItem.TEMPLATE4)
                }
                else -> {
                    OsslogCollect.logReport(if (isBookContent) OsslogDefine.BookContentShareItem.TEMPLATE1 else OsslogDefine.ReviewShareItem.TEMPLATE1)
                }
            }
        }
    }

    /**
     * Used for map lookups, where a missing key yields null. Null becomes 0, which stands for no
     * icon or colour in addButton and setImageResource.
     */
    private fun Int?.orZeroIfNull(): Int {
        return this ?: 0
    }

    interface OnRetweetListener {
        /**
         * Receives a RichTextClip in text modes and the bitmap data's clip in single-bitmap mode.
         */
        fun onRetweet(clip: SelectionClip)
    }

    fun setOnRetweetListener(listener: OnRetweetListener) {
        mOnRetweetListener = listener
    }


    internal fun saveCurrentAsDefaultTemplate() {
        val styleResId = mReviewSharePicture.currentStyle
        val themeResId = mReviewSharePicture.currentTheme
        val needQrCode = mReviewSharePicture.isNeedQRCode

        // Reverse of the mapping in init(). Any unknown id is stored as 0, so it loads back as
        // style 0 or white.
        val styleIndex = when(styleResId) {
            R.id.share_picture_style_0 -> 0
            R.id.share_picture_style_1 -> 1
            R.id.share_picture_style_2 -> 2
            R.id.share_picture_style_3 -> 3
            else -> 0
        }
        val backgroundColorIndex = when(themeResId) {
            R.id.share_picture_color_white -> 0
            R.id.share_picture_color_pink -> 1
            R.id.share_picture_color_black -> 2
            else -> 0
        }
        AccountSettingManager.instance.run {
            this.sharePictureStyleIndex = styleIndex
            this.sharePictureBackgroundColorIndex = backgroundColorIndex
            // The QR preference is written only for content that supports a code. Sharing
            // unsupported content cannot turn off the user's saved choice.
            if (mSupportQRCode) {
                this.sharePictureWithQrCode = needQrCode
            }
        }
    }

    companion object {

        const val SELECT = 1
        private const val PARAGRAPH = 0

        var shareType = PARAGRAPH

        fun createDialogForReview(context: Context, review: Review): ReviewSharePictureDialog {
            // Reviews of type 7 get a clip holding the review's abs with an empty style map, which
            // the renderer receives through mRichTextClip. Other reviews carry no clip.
            return if (review.type == 7) {
                val richTextClip = RichTextClip(0, review.abs,
                    CSSMap(false, null, HashMap()))
                ReviewSharePictureDialog(context, review, richTextClip)
            } else {
                ReviewSharePictureDialog(context, review)
            }
        }

        /**
         * Replaces each img tag with the image placeholder and collects its src URL. Each
         * placeholder character then gets tag, src and centre-align properties in the CSS map, and
         * the result is returned as a clip starting at offset 0.
         */
        private fun generateTextClip(text: String): RichTextClip {
            // Group 4 is the value between src=" and the next quote. The lazy quantifiers keep
            // each match inside a single tag.
            val p = Pattern.compile("(<img)(.*?)(src=\")(.*?)(\")(.*?>)")
            val m = p.matcher(text)
            val sb = StringBuffer()
            val urlList = ArrayList<String>()
            while (m.find()) {
                var url = m.group(4)

                val uri = UriUtil.parseUriOrNull(url)
                if (uri.scheme.isNullOrEmpty()) {
                    url = "https:$url"
                }


                urlList.add(url)
                val imgRenderString = HTMLTags.image.holder()
                // appendReplacement copies the text before the match plus the placeholder, and
                // appendTail below adds whatever follows the last tag.
                m.appendReplacement(sb, imgRenderString)
            }
            m.appendTail(sb)
            val htmlString = sb.toString()

            val className = CSSMap(false, null, HashMap())
            for (i in 0 until htmlString.length) {
                // URLs are taken from the front of the list, so the first placeholder found gets
                // the first image. Matching stops once the list is empty, and every entry is one
                // character long.
                if (urlList.isNotEmpty() && htmlString[i] == HTMLTags.image.holder()[0]) {
                    className.put(i, 1, CSS.Special.TAG.propertyName(), "img")
                    className.put(i, 1,
                        CSS.Special.SRC.propertyName(), urlList.removeAt(0))
                    className.put(i, 1,
                        CSS.Text.TEXT_ALIGN.propertyName(), "center")
                }
            }
            return RichTextClip(0, htmlString, className)
        }

        /**
         * Type 3 factory. The supplied HTML text is turned into a clip before the dialog is built.
         */
        fun createDialogForMpText(context: Context, book: Book, review: Review,
                                  text: String): ReviewSharePictureDialog {
            val richTextClip = generateTextClip(text)
            return ReviewSharePictureDialog(context, book, review, richTextClip)
        }

        /**
         * Type 0 factory. The reader selection is passed through unchanged.
         */
        fun createDialogForReader(context: Context, book: Book, richTextClip: RichTextClip): ReviewSharePictureDialog {
            return ReviewSharePictureDialog(context, book, richTextClip)
        }

        /**
         * Type 2 factory. The QR code depends on the bitmap data's bookId.
         */
        fun createDialogForReaderSingleBitmap(context: Context, singleBitmapData: SingleBitmapData): ReviewSharePictureDialog {
            return ReviewSharePictureDialog(context, singleBitmapData)
        }
    }
}
