/*
 * Builds the text block for the reader's last page: a title, a subtitle row with a trailing arrow
 * icon, and a medal badge, all inside one constraint layout in this frame. adjustOrientation lays
 * these children out for landscape or portrait. It runs at init, on configuration change, and from
 * render whenever the stored finish state changes. render fills the texts through
 * LastPageTitleHelper and decides whether the arrow and the medal are shown. updateTheme recolors
 * the children and stores the theme so that render can apply it again.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView

class FinishReadingPageTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : _WRFrameLayout(context, attributeSet), ThemeViewInf {

    private lateinit var mTitleView: TextView
    /**
     * Null means the book itself is not finished; otherwise it holds the caller's finish flag.
     * render compares against it to decide whether to redo the layout.
     */
    private var mIsFinishReading: Boolean? = false
    private lateinit var mMedalView: TextView
    private lateinit var mIconView: ImageView
    private lateinit var mSubView: TextView
    /**
     * Holds the last theme passed to updateTheme, so render can recolor the views without being
     * given a theme.
     */
    private var mCurrentTheme = R.xml.default_white
    private lateinit var mSubViewContainer: View
    /**
     * Parent of every child view; adjustOrientation changes its layout params in place.
     */
    private val mInnerContainer: ViewGroup

    init {
        mInnerContainer = _WRConstraintLayout(context).apply {
            // Starts hidden; render shows it only when the reading is finished and progress data
            // is present.
            mMedalView = textView {
                id = QMUIViewHelper.generateViewId()
                background = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_finish_medal)
                setTextColor(QMUIColorHelper.setColorAlpha(ContextCompat.getColor(context,
                        com.tencent.calvaza.ui.R.color.config_color_reader_white_01), 0.85f))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                gravity = Gravity.CENTER

                // Padding only at the bottom: 4dp.
                setPadding(0, 0, 0,
                        dip(4))
                visibility = View.GONE
            }

            // Ids are needed because the constraints in adjustOrientation refer to mTitleView.id
            // and mMedalView.id.
            mTitleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                id = View.generateViewId()
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_03))
                textSize = 28f
            }

            mSubViewContainer = linearLayout {
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                orientation = LinearLayout.HORIZONTAL

                mSubView = ankoView({ WRTextView(it) }, 0) {
                    setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_05))
                    textSize = 13f
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                mIconView = ankoView({ AppCompatImageView(it) }, 0) {
                    // mutate() gives this view its own drawable, so tinting it does not recolor
                    // other users of the same vector. If the vector cannot be loaded, run passes
                    // null and the image stays empty.
                    QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_cell_arrow)?.mutate()?.apply {
                        QMUIDrawableHelper.setDrawableTintColor(this, Color.WHITE)
                    }.run {
                        setImageDrawable(this)
                    }
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftMargin = dip(2)
                    }
                    // Hidden until render finds progress above zero.
                    visibility = View.GONE
                }
            }

        }
        // Must come before adjustOrientation, because the container only gets the layout params
        // that adjustOrientation edits when it is added to this frame.
        addView(mInnerContainer)
        adjustOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun adjustOrientation(isLandscape: Boolean) {
        if (isLandscape) {
            // Both orientations use a full-width, 139dp-high container. In landscape the medal
            // sits flush at the top right, and the title and subtitle row span the whole width
            // with no side margin.
            mInnerContainer.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = dip(139)
            }
            mMedalView.layoutParams = ConstraintLayout.LayoutParams(dip(139),
                    dip(139)).apply {
                rightToRight = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
            }

            mTitleView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
                topMargin = dip(53)
            }

            mSubViewContainer.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightToRight = ConstraintSet.PARENT_ID
                leftToLeft = ConstraintSet.PARENT_ID
                topToBottom = mTitleView.id
                topMargin = dip(9)
            }
        } else {
            mInnerContainer.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = dip(139)
            }

            // In portrait the medal is inset 11dp from the right. The title and subtitle row start
            // 24dp from the left and stop at the medal's left edge, so long text does not run
            // under it.
            mMedalView.layoutParams = ConstraintLayout.LayoutParams(dip(139),
                    dip(139)).apply {
                topToTop = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
                rightMargin = dip(11)
            }

            mTitleView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = ConstraintSet.PARENT_ID
                rightToLeft = mMedalView.id
                topToTop = ConstraintSet.PARENT_ID
                leftMargin = dip(24)
                topMargin = dip(53)
            }

            mSubViewContainer.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightToLeft = mMedalView.id
                // Keeps the subtitle row aligned with the title's left edge, including its 24dp
                // margin.
                leftToLeft = mTitleView.id
                topToBottom = mTitleView.id
                topMargin = dip(9)
            }
        }
    }

    /**
     * Rebuilds the constraints on rotation so the medal and text switch between the two layouts.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    fun render(book: Book,
               isFinishReading: Boolean?,
               chapterTotalWords: Int?,
               isOnlyContent: Boolean = false,
               progressData: ShareProgressData?): Boolean {
        // Example: the stored value is initially false. For an unfinished book the new value is
        // null, and null != false, so the layout is redone once. After that the stored value is
        // null, so later renders with an unfinished book skip the re-layout.
        val isSwitchOrientation = mIsFinishReading != if (book.finished) isFinishReading else null
        mIsFinishReading = if (book.finished) isFinishReading else null
        if (isSwitchOrientation) {
            adjustOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
        // Applies the stored theme again, so the text and icon colors follow the last updateTheme
        // call.
        updateTheme(mCurrentTheme)
        mTitleView.text = LastPageTitleHelper.makeTitleText(mIsFinishReading)
        // A missing bookExtra or progress counts as 0. Example: progress 0 hides the arrow, while
        // progress 35 shows it and makes render return true.
        val visibility = if (progressData != null && (progressData.bookExtra?.progress ?: 0) > 0) View.VISIBLE
        else View.GONE
        mIconView.visibility = visibility
        mSubView.text = LastPageTitleHelper.makeSubTitleText(book, mIsFinishReading, isOnlyContent, chapterTotalWords)
        // Compared with true because the stored value can be null when the book is unfinished.
        if (mIsFinishReading == true && progressData != null) {
            mMedalView.visibility = View.VISIBLE
        } else {
            mMedalView.visibility = View.GONE
        }
        // Returns true exactly when the arrow icon is shown, which requires progress data with
        // progress above zero.
        return visibility == View.VISIBLE
    }

    override fun getThemeViewId(): Int = com.tencent.calvaza.ui.R.id.reader_empty_theme

    /**
     * Colors for the title, subtitle and icon tint come from ThemeManager for the given theme.
     */
    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        mCurrentTheme = theme
        mTitleView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 3))
        mSubView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 5))
        mIconView.drawable?.let {
            QMUIDrawableHelper.setDrawableTintColor(it, ThemeManager.getInstance().getColorInTheme(theme, 2))
        }
        // On the reader_black theme the medal is drawn at half opacity; on every other theme it is
        // fully opaque.
        mMedalView.alpha = if (theme == R.xml.reader_black) 0.5f else 1f
    }
}
