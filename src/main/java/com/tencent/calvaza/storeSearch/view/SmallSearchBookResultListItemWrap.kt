/*
 * Wraps one SmallSearchBookResultListItem in a vertical layout that owns the row background. The
 * inner item's background is cleared so only the wrapper's shows. render passes the data to the
 * item, then picks the background by whether another row follows.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.ui._QMUILinearLayout

class SmallSearchBookResultListItemWrap(context: Context, isMuti:Boolean = false) : _QMUILinearLayout(context) {

    val itemView: SmallSearchBookResultListItem

    var showBottomGradientDivider: Boolean = false

    var onSeeMoreClick: (() -> Unit)? = null

    var onLectureListenClick: ((AudioPlayUi) -> Unit)? = null
        set(value) {
            field = value
            itemView.onLectureListenClick = value
        }

    init {
        orientation = VERTICAL

        itemView = SmallSearchBookResultListItem(context, isMuti).apply {
            background = null
        }

        addView(itemView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun render(
        searchBookInfo: SearchBookInfo,
        searchKeyword: String,
        highLightParts: List<String>?,
        hasNext: Boolean,
    ) {
        itemView.render(searchBookInfo, searchKeyword, highLightParts)
        // A row followed by another gets the divider background; the last row gets the plain one.
        setBackgroundResource(
            if (hasNext)
                R.drawable.eink_s_bookstore_list_divider_bg_color
            else
                com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable
        )
    }
}
