/*
 * Builds a catalogue header showing a book cover, a bold title, a chapter-count line, a jump
 * button in the top-right corner and a bordered row of three play-order tabs, all created in code
 * inside one constraint layout. Callers fill it through the two render overloads, renderPlayOrder
 * and renderScrollButton. User taps come back through Listener: tab taps report an order code of
 * 0, 1 or 2, and jump-button taps report a boolean that flips after every delivered click. The
 * views are built in the init block in a fixed order, because later constraints refer to the
 * generated ids of earlier views.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.appendCalvaZaLsRegularSpan
import org.jetbrains.anko.dimen
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt

/**
 * Header view whose children are all created in init, so it works the same whichever constructor
 * inflation or code uses.
 */
class TTSCatalogueHeaderView : _QMUIConstraintLayout {
    /**
     * Receives play-order and scroll clicks; while null, taps still update tab selection but
     * nothing is reported and the scroll direction does not flip.
     */
    var mListener: Listener? = null
    /**
     * Direction passed on the next jump click; starts true and is negated after each click that
     * reaches a listener.
     */
    private var mScrollToBottom = true
    /**
     * Whether renderDivider gives the bottom divider its dimension-resource height or zero.
     */
    private var showDivider = true
    /**
     * Stored with showDivider; a change in either one triggers a divider re-render.
     */
    private var insetDivider = true

    /**
     * Assigned inside the init block while mBottomView is built, which is why these are lateinit
     * rather than constructor-initialised vals.
     */
    protected lateinit var mPlayOrderDownTab: QMUILinearLayout
    protected lateinit var mPlayOrderUpTab: QMUILinearLayout

    protected lateinit var mPlayOrderSingleTab: QMUILinearLayout
    protected lateinit var mScrollToBottomIv: AppCompatImageView
    protected lateinit var mScrollTv: WRTextView

    /**
     * Tappable container for the jump icon and label; mBookTitle and mChapterSizeView end at its
     * left edge, so it must exist before they are laid out.
     */
    protected val mScrollBox: _QMUIConstraintLayout
    protected val mBottomView: QMUILinearLayout
    protected val mBookCoverView: BookCoverView
    /**
     * Zero-content anchor, 1 px wide and 4 dp tall, pinned to the cover's top and bottom so it
     * sits at the cover's vertical middle.
     */
    protected val mCenterView: QMUILinearLayout
    protected val mBookTitle: WRTextView
    protected val mChapterSizeView: WRTextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Horizontal padding of 24 dp matches the 24 dp divider insets used by renderDivider.
        setPadding(dip(24), dip(12), dip(24), dip(20))
        setClipToPadding(false)
        // Clipping is turned off for padding and children so child content may draw into this
        // padding area.
        setClipChildren(false)

        // Button in the top right corner that jumps to the bottom, top or current chapter
        mScrollBox = _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            // Views need generated ids because ConstraintLayout constraints refer to siblings by
            // id, not by reference.
            setId(QMUIViewHelper.generateViewId())
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.eink_s_normal_bg_drawable))
            setPadding(dip(8), dip(8), dip(8), dip(8))

            val scrollTv = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                setId(QMUIViewHelper.generateViewId())
                setEllipsize(TextUtils.TruncateAt.END)
                setTypeface(Typeface.DEFAULT_BOLD)
                FontSizeManager.fontAdaptive(this) { textSize = 13f }
                setTextColor(ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color))
                setSingleLine(true)
                setGravity(Gravity.CENTER_VERTICAL)
                // Copies the box's pressed state so the colour state list on the text changes when
                // the whole box is pressed.
                setDuplicateParentStateEnabled(true)
            }
            AnkoInternals.addView(this, scrollTv)
            scrollTv.setLayoutParams(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            })
            // Must be assigned before the icon below is laid out, because its constraints read
            // mScrollTv.id.
            mScrollTv = scrollTv

            val scrollIv = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                val icon = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!
                val iconWhite = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end, R.color.white)
                // mutate() gives this copy its own state, so the alpha change below does not dim
                // the normal icon loaded from the same resource.
                val iconDisable = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!.mutate()
                // 127.5 rounds to 128, about half of the 255 alpha range, giving a
                // half-transparent disabled icon.
                iconDisable.setAlpha(127.5.roundToInt())
                val stateDrawable = StateListDrawable()
                // StateListDrawable returns the first entry that matches, so the disabled and
                // pressed entries must come before the empty default, which matches any state.
                stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), iconDisable)
                stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), iconWhite)
                stateDrawable.addState(intArrayOf(), icon)
                setImageDrawable(stateDrawable)
                setDuplicateParentStateEnabled(true)
                setAdjustViewBounds(true)
            }
            AnkoInternals.addView(this, scrollIv)
            // Fixed 14 dp height with adjustViewBounds lets the width follow the icon's aspect
            // ratio; the icon is centred on the text and placed 2 dp to its left.
            scrollIv.setLayoutParams(ConstraintLayout.LayoutParams(wrapContent, dip(14)).apply {
                topToTop = mScrollTv.id
                bottomToBottom = mScrollTv.id
                rightToLeft = mScrollTv.id
                rightMargin = dip(2)
            })
            mScrollToBottomIv = scrollIv

            // The listener sits on the box rather than its children, so a tap anywhere inside the
            // 8 dp padding counts.
            setOnClickListener { onScrollClick() }
        }
        AnkoInternals.addView(this, mScrollBox)
        mScrollBox.setLayoutParams(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        })

        // Play order tabs: down, up, single chapter loop
        mBottomView = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setId(QMUIViewHelper.generateViewId())
            // Starts hidden; while GONE, ConstraintLayout treats it as a zero-size point, so the
            // cover's bottom constraint resolves to the parent's bottom edge.
            setVisibility(View.GONE)
            setOrientation(LinearLayout.HORIZONTAL)
            // Radius, 1 dp black border and 4 dp inner padding frame the three equal tabs as one
            // rounded bar.
            setRadius(dip(10))
            setBorderWidth(dip(1))
            setBorderColor(Color.BLACK)
            setPadding(dip(4), dip(4), dip(4), dip(4))

            val downTab = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                setPadding(dip(2), 0, dip(5), 0)
                setOrientation(LinearLayout.VERTICAL)
                setGravity(Gravity.CENTER_HORIZONTAL)
                setRadius(dip(8))
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.eink_s_normal_bg_drawable))

                val downIcon = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    val icon = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_down)!!
                    val iconPressed = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_down, android.R.color.white)
                    val iconDisable = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_down)!!.mutate()
                    iconDisable.setAlpha(127.5.roundToInt())
                    val iconSelected = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_down, R.color.white)
                    // Selecting the tab also selects this child, because a view group passes
                    // setSelected down to its children; the selected entry then shows the white
                    // variant.
                    setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), iconDisable)
                        addState(intArrayOf(android.R.attr.state_pressed), iconPressed)
                        // The selected state is only registered when that variant loads; otherwise
                        // a selected tab falls through to the default icon.
                        iconSelected?.let {
                            addState(intArrayOf(android.R.attr.state_selected), it)
                        }
                        addState(intArrayOf(), icon)
                    })
                }
                AnkoInternals.addView(this, downIcon)

                val downLabel = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    setText("向下播")
                    FontSizeManager.fontAdaptive(this) { textSize = 11f }
                    setTextColor(ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color))
                }
                AnkoInternals.addView(this, downLabel)
                downLabel.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(1)
                })
            }
            AnkoInternals.addView(this, downTab)
            // Zero width with weight 1 gives each of the three tabs an equal third of the bar's
            // inner width, each 44 dp tall.
            downTab.setLayoutParams(LinearLayout.LayoutParams(0, dip(44)).apply {
                weight = 1.0f
            })
            mPlayOrderDownTab = downTab

            val upTab = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                setOrientation(LinearLayout.VERTICAL)
                setGravity(Gravity.CENTER_HORIZONTAL)
                setPadding(dip(2), 0, dip(5), 0)
                setRadius(dip(8))
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.eink_s_normal_bg_drawable))

                val upIcon = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    val icon = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_up)!!
                    val iconPressed = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_up, android.R.color.white)
                    val iconDisable = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_up)!!.mutate()
                    iconDisable.setAlpha(127.5.roundToInt())
                    val iconSelected = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_up, R.color.white)
                    setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), iconDisable)
                        addState(intArrayOf(android.R.attr.state_pressed), iconPressed)
                        iconSelected?.let {
                            addState(intArrayOf(android.R.attr.state_selected), it)
                        }
                        addState(intArrayOf(), icon)
                    })
                }
                AnkoInternals.addView(this, upIcon)

                val upLabel = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    setText("向上播")
                    FontSizeManager.fontAdaptive(this) { textSize = 11f }
                    setTextColor(ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color))
                }
                AnkoInternals.addView(this, upLabel)
                upLabel.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(1)
                })
            }
            AnkoInternals.addView(this, upTab)
            // Same equal-weight share as the first tab, so adding or removing a tab changes every
            // tab's width.
            upTab.setLayoutParams(LinearLayout.LayoutParams(0, dip(44)).apply {
                weight = 1.0f
            })
            mPlayOrderUpTab = upTab

            val singleTab = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                setOrientation(LinearLayout.VERTICAL)
                setGravity(Gravity.CENTER_HORIZONTAL)
                setPadding(dip(2), 0, dip(5), 0)
                setRadius(dip(8))
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.eink_s_normal_bg_drawable))

                val singleIcon = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    val icon = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_single)!!
                    val iconPressed = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_single, android.R.color.white)
                    val iconDisable = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_single)!!.mutate()
                    iconDisable.setAlpha(127.5.roundToInt())
                    val iconSelected = Drawables.getDrawable(getContext(), com.tencent.calvaza.eink.R.drawable.icon_tts_play_single, R.color.white)
                    setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), iconDisable)
                        addState(intArrayOf(android.R.attr.state_pressed), iconPressed)
                        // Same fallback as the other tabs: when the selected variant is null, the
                        // selected tab shows its normal icon.
                        iconSelected?.let {
                            addState(intArrayOf(android.R.attr.state_selected), it)
                        }
                        addState(intArrayOf(), icon)
                    })
                }
                AnkoInternals.addView(this, singleIcon)

                val singleLabel = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    setText("单章循环")
                    FontSizeManager.fontAdaptive(this) { textSize = 11f }
                    setTextColor(ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color))
                }
                AnkoInternals.addView(this, singleLabel)
                singleLabel.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(1)
                })
            }
            AnkoInternals.addView(this, singleTab)
            singleTab.setLayoutParams(LinearLayout.LayoutParams(0, dip(44)).apply {
                weight = 1.0f
            })
            mPlayOrderSingleTab = singleTab
        }
        AnkoInternals.addView(this, mBottomView)
        // Spans the full width and is pinned to the bottom; the cover stacks above it through its
        // own bottom constraint.
        mBottomView.setLayoutParams(ConstraintLayout.LayoutParams(matchParent, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        })

        mBookCoverView = BookCoverView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setId(QMUIViewHelper.generateViewId())
        }
        AnkoInternals.addView(this, mBookCoverView)
        // Fixed 56 by 83 dp cover, pinned to the top-left and constrained down to the tab bar, so
        // it is centred vertically in the space above the bar.
        mBookCoverView.setLayoutParams(ConstraintLayout.LayoutParams(dip(56), dip(83)).apply {
            leftToLeft = constraintParentId
            topToTop = constraintParentId
            bottomToTop = mBottomView.id
        })

        // Invisible anchor centered vertically next to the cover; title sits above it, chapter count below
        mCenterView = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setId(QMUIViewHelper.generateViewId())
        }
        AnkoInternals.addView(this, mCenterView)
        // Top and bottom constraints to the cover centre this 4 dp strip on it; the title sits
        // above it and the chapter line below, keeping a 4 dp gap between them around the cover's
        // middle.
        mCenterView.setLayoutParams(ConstraintLayout.LayoutParams(1, dip(4)).apply {
            topToTop = mBookCoverView.id
            leftToRight = mBookCoverView.id
            bottomToBottom = mBookCoverView.id
            leftMargin = dip(12)
        })

        mBookTitle = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setId(QMUIViewHelper.generateViewId())
            setEllipsize(TextUtils.TruncateAt.END)
            setTypeface(Typeface.DEFAULT_BOLD)
            FontSizeManager.fontAdaptive(this) { textSize = 16f }
            setTextColor(ContextCompat.getColor(getContext(), R.color.black))
            setSingleLine(true)
        }
        AnkoInternals.addView(this, mBookTitle)
        // Zero width makes the title fill the space from the anchor's left edge to 5 dp before the
        // jump box, so long titles end with an ellipsis instead of overlapping it.
        mBookTitle.setLayoutParams(ConstraintLayout.LayoutParams(0, wrapContent).apply {
            bottomToTop = mCenterView.id
            leftToLeft = mCenterView.id
            rightToLeft = mScrollBox.id
            rightMargin = dip(5)
            horizontalWeight = 1.0f
        })

        mChapterSizeView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setId(QMUIViewHelper.generateViewId())
            setEllipsize(TextUtils.TruncateAt.END)
            FontSizeManager.fontAdaptive(this) { textSize = 13f }
            setTextColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_50_pure_black))
            setSingleLine(true)
        }
        AnkoInternals.addView(this, mChapterSizeView)
        // Uses the same horizontal bounds as the title, so both lines share one left edge and one
        // right limit.
        mChapterSizeView.setLayoutParams(ConstraintLayout.LayoutParams(0, wrapContent).apply {
            topToBottom = mCenterView.id
            leftToLeft = mCenterView.id
            rightToLeft = mScrollBox.id
            rightMargin = dip(5)
            horizontalWeight = 1.0f
        })

        // Starts with the jump icon and label hidden; the box itself stays in place with its
        // padding until render(chapterSize) decides its visibility.
        renderScrollButton(ChapterCatalog.ClickScrollType.None)
        renderDivider()
        // Tapping the down tab clears the single-loop tab and selects itself before reporting code
        // 0; the up tab is not touched here.
        mPlayOrderDownTab.onClick {
            mPlayOrderSingleTab.isSelected = false
            mPlayOrderDownTab.isSelected = true
            mListener?.clickPlayOrder(0)
        }
        // Reports code 1 after clearing the single-loop tab and selecting the up tab; the down tab
        // keeps whatever selection it had.
        mPlayOrderUpTab.onClick {
            mPlayOrderSingleTab.isSelected = false
            mPlayOrderUpTab.isSelected = true
            mListener?.clickPlayOrder(1)
        }
        // Clears both direction tabs and selects itself before reporting code 2, so it is the one
        // tap that leaves a single tab selected.
        mPlayOrderSingleTab.onClick {
            mPlayOrderSingleTab.isSelected = true
            mPlayOrderUpTab.isSelected = false
            mPlayOrderDownTab.isSelected = false
            mListener?.clickPlayOrder(2)
        }
    }

    private fun renderDivider() {
        // A hidden divider is drawn with height 0 rather than removed; the 24 dp left and right
        // insets are fixed.
        val dividerHeight = if (showDivider) context.dimen(R.dimen.list_divider_height) else 0
        onlyShowBottomDivider(dip(24), dip(24), dividerHeight, ContextCompat.getColor(context, R.color.divider))
    }

    /**
     * Reports the current direction first and only then flips it; for example the first click
     * sends true, the second false, the third true again.
     */
    protected open fun onScrollClick() {
        mListener?.run {
            mListener!!.scrollToBottomOrTop(mScrollToBottom)
            mScrollToBottom = !mScrollToBottom
        }
    }

    /**
     * A null book returns early and keeps whatever title and cover were rendered before.
     */
    fun render(book: Book?) {
        if (book == null) {
            return
        }
        mBookTitle.setText(book.getTitle())
        mBookCoverView.renderCover(book)
    }

    /**
     * Sets all three tabs from one code: 0 selects down, 1 up, 2 single loop; any other value
     * leaves no tab selected. Uses the same codes the tab clicks report.
     */
    fun renderPlayOrder(order: Int) {
        mPlayOrderDownTab.isSelected = order == 0
        mPlayOrderUpTab.isSelected = order == 1
        mPlayOrderSingleTab.isSelected = order == 2
    }

    /**
     * Makes the icon and label visible first, then the Bottom, Current and Top branches swap in
     * matching icons and label text; None hides both again.
     */
    fun renderScrollButton(type: ChapterCatalog.ClickScrollType) {
        mScrollToBottomIv?.run {
            mScrollToBottomIv.visibility = View.VISIBLE
        }
        mScrollTv?.run {
            mScrollTv.visibility = View.VISIBLE
        }
        if (type == ChapterCatalog.ClickScrollType.Bottom) {
            // Rebuilds the same three-state drawable as init: disabled at half alpha, pressed as
            // the white variant, otherwise the plain icon.
            val toBottom: Drawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!
            val selectedDrawable: Drawable? = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end, R.color.white)
            val enableDrawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!.mutate()
            // For example 127.5 becomes 128, the same half alpha used for every disabled icon in
            // this view; mutate() keeps it off the shared drawable.
            enableDrawable.setAlpha(127.5.roundToInt())

            val stateListDrawable = StateListDrawable()
            // Order matters here as in init: the empty state set matches everything, so it must be
            // added last or the other entries would never show.
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), enableDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
            stateListDrawable.addState(intArrayOf(), toBottom)

            mScrollToBottomIv.setImageDrawable(stateListDrawable)
            mScrollTv.text = "去底部"
        } else if (type == ChapterCatalog.ClickScrollType.Current) {
            // Same construction as the Bottom branch, using the jump-to-current icon set.
            val currentScroll: Drawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current)!!
            val selectedDrawable: Drawable? = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current, R.color.white)
            val enableDrawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current)!!.mutate()
            enableDrawable.setAlpha(127.5.roundToInt())

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), enableDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
            stateListDrawable.addState(intArrayOf(), currentScroll)

            mScrollToBottomIv.setImageDrawable(stateListDrawable)
            mScrollTv.text = "去当前"
        } else if (type == ChapterCatalog.ClickScrollType.Top) {
            // Same construction again, using the jump-to-start icon set.
            val currentScroll: Drawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start)!!
            val selectedDrawable: Drawable? = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start, R.color.white)
            val enableDrawable = Drawables.getDrawable(mScrollToBottomIv.context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start)!!.mutate()
            enableDrawable.setAlpha(127.5.roundToInt())

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), enableDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
            stateListDrawable.addState(intArrayOf(), currentScroll)

            mScrollToBottomIv.setImageDrawable(stateListDrawable)
            mScrollTv.text = "去顶部"
        } else if (type == ChapterCatalog.ClickScrollType.None) {
            mScrollToBottomIv?.run {
                mScrollToBottomIv.visibility = View.GONE
            }
            mScrollTv?.run {
                mScrollTv.visibility = View.GONE
            }
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * Callback for user taps: play-order codes 0 down, 1 up, 2 single loop, and the jump
     * direction, where true means toward the bottom.
     */
    interface Listener {
        fun clickPlayOrder(order: Int)

        fun scrollToBottomOrTop(toBottom: Boolean)
    }

    fun toggleDividerWithInset(show: Boolean, needInset: Boolean) {
        // Re-renders only when either flag actually changes, so repeated calls with the same
        // values do no layout work.
        if ((showDivider != show) || (insetDivider != needInset)) {
            showDivider = show
            insetDivider = needInset
            renderDivider()
        }
    }

    /**
     * Decides the jump box visibility from the count and builds the count line with the number
     * inside a span from appendCalvaZaLsRegularSpan.
     */
    fun render(chapterSize: Int) {
        mScrollBox?.visibility = if (needShowScrollBottomView(chapterSize)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Any count of 0 or less clears the line with an empty builder; for example 12 yields the
        // prefix, the number 12 in the span, then the suffix.
        mChapterSizeView!!.text = if (chapterSize > 0) {
            SpannableStringBuilder("共 ").appendCalvaZaLsRegularSpan(chapterSize.toString())
                    .append(" 集")
        } else {
            SpannableStringBuilder()
        }
    }

    protected fun needShowScrollBottomView(chapterSize: Int): Boolean {
        // Strictly greater than 50: a count of 50 hides the jump box, 51 shows it.
        return chapterSize > 50
    }
}
