/*
 * A right-side top-bar button with two states. In the add-to-shelf state it shows an icon and a
 * label; in the in-shelf state it shows only an icon. Each constructor loads and sizes both icons
 * once and applies the same text styling. render then swaps which icon is shown, and updateTheme
 * tints both icons and the text. Because the tint lands on the stored drawable objects, a theme
 * set before or after a state change carries over to whichever icon render shows.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarLayout

import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class TopBarShelfButton : QMUIAlphaTextView {
    /**
     * Both icons are nullable because the vector load may return null; render passes such a null
     * through, leaving the button without a left drawable.
     */
    private val iconAdd: Drawable?
    private val iconRemove: Drawable?
    
    
    constructor(context: Context) : super(context) {
        // mutate() gives this view its own drawable state, so tinting in updateTheme does not
        // change other drawables loaded from the same resource. Bounds must be set by hand because
        // render uses setCompoundDrawables, which draws with the drawable's current bounds rather
        // than its intrinsic size.
        this.iconAdd = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf)?.mutate()
        if (this.iconAdd != null) {
            this.iconAdd.setBounds(0, 0, this.iconAdd.intrinsicWidth, this.iconAdd.intrinsicHeight)
        }
        
        this.iconRemove = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf_cancel)?.mutate()
        if (this.iconRemove != null) {
            this.iconRemove.setBounds(0, 0, this.iconRemove.intrinsicWidth, this.iconRemove.intrinsicHeight)
        }
        
        setChangeAlphaWhenPress(true)
        TextTools.setTextStyle(4, this)
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.topbar_btn_blue_text))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setGravity(Gravity.CENTER)
    }
    
    /**
     * Same setup as the one-argument constructor; the styling calls run after super has read
     * attrs, so any text color, size or gravity given in XML is overwritten here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        
        this.iconAdd = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf)?.mutate()
        if (this.iconAdd != null) {
            this.iconAdd.setBounds(0, 0, this.iconAdd.intrinsicWidth, this.iconAdd.intrinsicHeight)
        }
        
        this.iconRemove = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf_cancel)?.mutate()
        if (this.iconRemove != null) {
            this.iconRemove.setBounds(0, 0, this.iconRemove.intrinsicWidth, this.iconRemove.intrinsicHeight)
        }
        
        setChangeAlphaWhenPress(true)
        TextTools.setTextStyle(4, this)
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.topbar_btn_blue_text))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setGravity(Gravity.CENTER)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        
        this.iconAdd = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf)?.mutate()
        if (this.iconAdd != null) {
            this.iconAdd.setBounds(0, 0, this.iconAdd.intrinsicWidth, this.iconAdd.intrinsicHeight)
        }
        
        this.iconRemove = QMUIDrawableHelper.getVectorDrawable(this.getContext(), R.drawable.icon_reader_top_bookshelf_cancel)?.mutate()
        if (this.iconRemove != null) {
            this.iconRemove.setBounds(0, 0, this.iconRemove.intrinsicWidth, this.iconRemove.intrinsicHeight)
        }
        
        setChangeAlphaWhenPress(true)
        TextTools.setTextStyle(4, this)
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.topbar_btn_blue_text))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setGravity(Gravity.CENTER)
    }

    fun attachTo(topBar: TopBar) {
        // Fixed 28dp height with wrapped width, vertically centred and 18dp in from the right
        // edge, registered under the topbar_shelf_button id.
        val position: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(wrapContent, context.dip(28))
        position.addRule(RelativeLayout.CENTER_VERTICAL)
        position.rightMargin = context.dip(18)
        topBar.addRightView(this, com.tencent.calvaza.qr.R.id.topbar_shelf_button, position)
    }

    /**
     * [isInShelf] 书是否在书架上
     */
    fun render(isInShelf: Boolean){
        // In shelf: only the cancel icon, with no gap and no text, so the button shrinks to the
        // icon while the content description still names the state. Otherwise the add icon sits
        // 6dp before the label.
        if (isInShelf) {
            this.setCompoundDrawables(iconRemove, null, null, null)
            this.setCompoundDrawablePadding(0)
            this.setText(null)
            this.setContentDescription(this.context.resources.getString(R.string.added_shelf))
        } else {
            this.setCompoundDrawables(iconAdd, null, null, null)
            this.setCompoundDrawablePadding(this.context.dip(6))
            this.setText(this.context.resources.getString(R.string.add_to_shelf))
            this.setContentDescription(this.context.resources.getString(R.string.add_to_shelf))
        }
    }
    
    fun updateTheme(themeResId: Int) {
        // Both icons are tinted, not just the visible one, so a later render that switches states
        // already shows the themed color.
        QMUIDrawableHelper.setDrawableTintColor(this.iconAdd, ThemeManager.getInstance().getColorInTheme(themeResId, 4))
        QMUIDrawableHelper.setDrawableTintColor(this.iconRemove, ThemeManager.getInstance().getColorInTheme(themeResId, 4))
        setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 4))
    }

    /**
     * Same placement as the TopBar overload, for a TopBarLayout host.
     */
    fun attachTo(topBar: TopBarLayout) {
        val position: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(wrapContent, context.dip(28))
        position.addRule(RelativeLayout.CENTER_VERTICAL)
        position.rightMargin = context.dip(18)
        topBar.addRightView(this, com.tencent.calvaza.qr.R.id.topbar_shelf_button, position)
    }
}
