/*
 * Builds the reader's bottom toolbar: a fixed-width back button, a short vertical divider, then
 * chapter, note, progress, font and TTS buttons that split the remaining width equally. The
 * buttons are gathered in one list, so enabling, click handling and selection each act on all of
 * them in a single pass, with the back button kept enabled. onMeasure fixes the bar's height
 * whatever the parent offers.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.ToolBarButton
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.util.isSmallDevice
import kotlin.jvm.JvmOverloads
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent

class ReaderFootActionBar @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyle: Int = 0)
    : _QMUILinearLayout(context, attrs, defStyle), ThemeViewInf {

    companion object {
        const val topDividerColorIndex = 33
    }

    private val mBackButton: ToolBarButton
    val mFontView: ToolBarButton
    private val mNoteView: ToolBarButton
    private val mChapterView: ToolBarButton
    private val mProgressView: ToolBarButton
    private val mTTSView: ToolBarButton

    /**
     * All six buttons in screen order, without the divider; filled at the end of init, once every
     * button exists.
     */
    private val buttons : List<ToolBarButton>

    init {
        onlyShowTopDivider(0, width, dip(1), ContextCompat.getColor(context, R.color.divider))

        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(com.tencent.calvaza.qr.R.drawable.bottombar_bg)
        gravity = Gravity.CENTER_VERTICAL

        // ankoView adds each button to this layout as it is built, so construction order is screen
        // order. The back button takes no weight and keeps its width: 72dp on a small device
        // outside the e-ink launcher, 76dp otherwise.
        mBackButton = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.qr.R.id.reader_bottom_back_button
            contentDescription = context.resources.getString(com.tencent.calvaza.qr.R.string.back)
            setStateListImage(R.drawable.icon_toolbar_back, R.drawable.icon_toolbar_back)
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(
                    if (!ModuleContext.isEinkLauncher && isSmallDevice(context)) {
                        dip(72)
                    } else {
                        dip(76)
                    },
                    matchParent
            )
        }
        // A plain 1dp × 24dp view between the back button and the rest; its side margins shrink
        // from 10dp to 4dp under the same small-device condition as the back button.
        addView(View(context).apply {
            backgroundColor = context.resources.getColor(R.color.divider)
            layoutParams = LinearLayout.LayoutParams(dip(1), dip(24)).apply {
                gravity = Gravity.CENTER_VERTICAL
                horizontalMargin =
                        if (!ModuleContext.isEinkLauncher && isSmallDevice(context)) {
                            dip(4)
                        } else {
                            dip(10)
                        }
            }
        })
        // Width 0 with weight 3: chapter, note, progress, font and TTS share the space left after
        // the back button and divider equally, because all their weights match. Chapter, note and
        // progress also take a 2dp right margin out of that space.
        mChapterView = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.qr.R.id.reader_chapter
            contentDescription = context.resources.getString(com.tencent.calvaza.eink.R.string.reader_foot_action_chapter)
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_catalog, com.tencent.calvaza.eink.R.drawable.icon_toolbar_catalog_selected)
            // Cleared so the weight alone sets the width, even on a narrow bar.
            minWidth = 0
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(0, matchParent, 3f).apply {
                rightMargin = dip(2)
            }
        }
        mNoteView = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.eink.R.id.reader_note
            contentDescription = context.resources.getString(com.tencent.calvaza.eink.R.string.reader_foot_action_note)
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_note, com.tencent.calvaza.eink.R.drawable.icon_toolbar_note_selected)
            minWidth = 0
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(0, matchParent, 3f).apply {
                rightMargin = dip(2)
            }
        }
        mProgressView = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.qr.R.id.reader_progress
            contentDescription = context.resources.getString(com.tencent.calvaza.eink.R.string.reader_foot_action_progress)
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_progress, com.tencent.calvaza.eink.R.drawable.icon_toolbar_progress_selected)
            minWidth = 0
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(0, matchParent, 3f).apply {
                rightMargin = dip(2)
            }
        }
        mFontView = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.qr.R.id.reader_font
            contentDescription = context.resources.getString(com.tencent.calvaza.eink.R.string.reader_top_action_font)
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_font, com.tencent.calvaza.eink.R.drawable.icon_toolbar_font_selected)
            minWidth = 0
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(0, matchParent, 3f)
        }
        // When hidden this button is GONE, which LinearLayout skips when sharing weight, so the
        // four remaining weighted buttons each take a quarter of the space instead of a fifth.
        mTTSView = ankoView({ ToolBarButton(it, 1, dip(28)) }, 0) {
            id = com.tencent.calvaza.eink.R.id.reader_tts
            contentDescription = "听书"
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_tts, com.tencent.calvaza.eink.R.drawable.icon_toolbar_tts)
            minWidth = 0
            setPadding(0, 0, 0, 0)
            visibility = if (SFB.isRK()) View.GONE else View.VISIBLE
            layoutParams = LinearLayout.LayoutParams(0, matchParent, 3f)
        }
        // TTS is listed even when GONE, so the bulk setters below still reach it.
        buttons = listOf(mBackButton, mChapterView, mNoteView, mProgressView, mFontView, mTTSView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the height the parent offers and asks for exactly bottombar_height plus the
        // bottom padding, so the padding adds to the bar instead of eating into the buttons; with
        // a 56px bar height and 20px padding the bar is 76px tall. Width is measured as given.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(dimen(R.dimen.bottombar_height) + paddingBottom, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    fun setActionBarEnable(isEnabled: Boolean) {
        // The back button is in the list, so this loop switches it too; the next line turns it
        // back on, and moving that line before the loop would let it be disabled.
        buttons.forEach { it.isEnabled = isEnabled }
        // 返回按钮 永远可用
        mBackButton.isEnabled = true
    }

    fun setOnItemClickListener(listener: View.OnClickListener) {
        // Replaces each button's click listener with a wrapper that forwards the clicked view, so
        // one listener can tell the six buttons apart by view id.
        buttons.forEach { it.setOnClickListener { v -> listener.onClick(v) } }
    }

    fun updateButtonSelected(viewId: Int) {
        // Selects only a button whose id equals viewId and clears the rest; an id that matches no
        // button leaves every button unselected.
        buttons.forEach { it.isSelect = it.id == viewId }
    }

}
