package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

open class PopupReviewBaseView(context: Context) : _QMUILinearLayout(context) {

    init {
        orientation = LinearLayout.VERTICAL
        // Not clickable, so touches on the card are not consumed here and go up to the parent.
        isClickable = false
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        radius = context.dip(16)
        borderWidth = context.dimen(R.dimen.border_width)
        borderColor = ContextCompat.getColor(context, R.color.border_color)
        // A subclass builds its card content here (adding it to this layout as it goes).
        getContainerContentView()
    }

    /**
     * Builds the card's content inside this layout and returns it; called once while the card is
     * constructed. The base card has none.
     */
    open fun getContainerContentView(): View? = null
}
