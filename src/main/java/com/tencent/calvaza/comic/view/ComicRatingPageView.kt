package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.reader.container.view.RatingItemView

/**
 * The comic reader's rating page after the last chapter: the "tap to rate" stars. A tap hands the
 * rating (20 to 100) to the reader's handler, which opens writing a recommendation at that rating.
 */
class ComicRatingPageView(context: Context) : ComicBaseFinishPageView(context) {

    private val ratingItemView = RatingItemView(context).apply {
        listener = object : RatingItemView.Listener {
            override fun onClickRating(number: Int) {
                actionHandler?.addRecommend(number, null)
            }
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        addView(ratingItemView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The page carries no data of its own; the stars start unselected each time. */
    override fun render(readerPage: ReaderPage) {
    }
}
