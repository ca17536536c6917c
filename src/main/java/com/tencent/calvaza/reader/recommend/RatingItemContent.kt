/*
 * Builds the header card of the recommendation list: a bordered, rounded column with the rating
 * chart on top and a row of four equal-width filter chips for all, good, fair and poor reviews.
 * RecommendHeaderItem is the entry point. It packs its arguments into a RatingItemContent and
 * invokes it with the caller's LazyItemScope, which the row needs for full-width sizing and the
 * labels need to draw their buttons. A chip is checked when its ReviewPopupListType ordinal equals
 * chooseType.value, so changing that state moves the checked mark. Taps reach onClick through
 * per-chip action objects. The chart reads the book and bookExtra states, and the chip counts come
 * from fragment.ratingDetail.
 */
package com.tencent.calvaza.reader.recommend

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType
import com.tencent.calvaza.reader.recommend.view.ratingPivotChart

/**
 * Carries every header parameter so the card can be drawn by a single invoke call; it keeps no
 * state beyond these references.
 */
private class RatingItemContent(
    val horMargin: Float,
    val cardRadius: Float,
    val book: State<Book?>,
    val bookExtra: State<BookExtra?>,
    val fontSizeFollowReader: Float,
    val fragment: RecommendListFragment,
    val chooseType: MutableState<Int>,
    val onClick: (Int) -> Unit,
    val ratingButtonSize: TextUnit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Padding comes before clip and border, so the side and top margins stay outside the
        // rounded outline; the bottom padding is zero, so the card sits directly on the next list
        // item.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = horMargin.dp, top = 6.dp, end = horMargin.dp, bottom = 0.dp)
                .clip(RoundedCornerShape(cardRadius.dp))
                .border(1.dp, Color.Black, RoundedCornerShape(cardRadius.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // If the book or its extra data has not loaded, the chart gets zero stars and a zero
            // count, and a null ratingDetail is passed through to it unchanged.
            ratingPivotChart(
                star = book.value?.newRating ?: 0,
                ratingCount = book.value?.newRatingCount ?: 0,
                ratingDetail = bookExtra.value?.ratingDetail,
                fontSizeFollowReader = fontSizeFollowReader,
            )
            Row(
                modifier = with(item) {
                    // fillParentMaxWidth exists only on LazyItemScope, hence with(item); the
                    // fraction 1f / 1 equals 1f, the full width of the list viewport.
                    Modifier
                        .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 20.dp)
                        .fillParentMaxWidth(1f / 1) // 内容占满其父节点最大宽度
                },
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f on every chip splits the row width equally after the three 12.dp gaps.
                // remember(onClick) keeps the same action object across recompositions and
                // rebuilds it only when onClick changes. The count falls back to 0 while
                // fragment.ratingDetail is null.
                RatingButton(
                    modifier = Modifier.weight(1f),
                    checked = chooseType.value == ReviewPopupListType.ALL.ordinal,
                    onClick = remember(onClick) { RatingAllClickAction(onClick) },
                    label = RatingAllLabel(
                        fragment,
                        fragment.ratingDetail?.allLevelRatingCount() ?: 0,
                        item,
                        chooseType.value == ReviewPopupListType.ALL.ordinal,
                        ratingButtonSize
                    ),
                )
                // Each chip compares chooseType.value against a different enum ordinal, so at most
                // one of the four is checked at a time.
                RatingButton(
                    modifier = Modifier.weight(1f),
                    checked = chooseType.value == ReviewPopupListType.GOOD.ordinal,
                    onClick = remember(onClick) { GoodRatingClick(onClick) },
                    label = RatingGoodLabel(
                        fragment,
                        fragment.ratingDetail?.good ?: 0,
                        item,
                        chooseType.value == ReviewPopupListType.GOOD.ordinal,
                        ratingButtonSize
                    ),
                )
                // This chip follows the same pattern as the good chip: the fair count, or 0 with
                // no rating detail, and FAIR's ordinal as its checked test.
                RatingButton(
                    modifier = Modifier.weight(1f),
                    checked = chooseType.value == ReviewPopupListType.FAIR.ordinal,
                    onClick = remember(onClick) { FairRatingClick(onClick) },
                    label = RatingFairLabel(
                        fragment,
                        fragment.ratingDetail?.fair ?: 0,
                        item,
                        chooseType.value == ReviewPopupListType.FAIR.ordinal,
                        ratingButtonSize
                    ),
                )
                // POOR's ordinal decides this last chip; the checked flag is computed twice, once
                // for the chip and once for its label colour.
                RatingButton(
                    modifier = Modifier.weight(1f),
                    checked = chooseType.value == ReviewPopupListType.POOR.ordinal,
                    onClick = remember(onClick) { PoorRatingClick(onClick) },
                    label = RatingPoorLabel(
                        fragment,
                        fragment.ratingDetail?.poor ?: 0,
                        item,
                        chooseType.value == ReviewPopupListType.POOR.ordinal,
                        ratingButtonSize
                    ),
                )
            }
        }
    }
}

/**
 * The chip labels: each draws its tab's text inside the list item, white while the chip is held
 * down or chosen.
 */
private fun RatingAllLabel(fragment: RecommendListFragment, count: Long, item: LazyItemScope,
                           isChoose: Boolean, size: TextUnit): @Composable (isPressed: Boolean) -> Unit =
    { isPressed -> with(item) { AllRatingButton(fragment, isPressed, count, isChoose, size) } }

/**
 * Like the other label builders, this one fixes count and isChoose when the card composes and
 * leaves only isPressed for RatingButton to supply on each draw.
 */
private fun RatingGoodLabel(fragment: RecommendListFragment, count: Long, item: LazyItemScope,
                            isChoose: Boolean, size: TextUnit): @Composable (isPressed: Boolean) -> Unit =
    { isPressed -> with(item) { GoodRatingButton(fragment, isPressed, count, isChoose, size) } }

private fun RatingFairLabel(fragment: RecommendListFragment, count: Long, item: LazyItemScope,
                            isChoose: Boolean, size: TextUnit): @Composable (isPressed: Boolean) -> Unit =
    { isPressed -> with(item) { FairRatingButton(fragment, isPressed, count, isChoose, size) } }

private fun RatingPoorLabel(fragment: RecommendListFragment, count: Long, item: LazyItemScope,
                            isChoose: Boolean, size: TextUnit): @Composable (isPressed: Boolean) -> Unit =
    { isPressed -> with(item) { PoorRatingButton(fragment, isPressed, count, isChoose, size) } }

/** The list's header card: rating chart and the four filter chips. */
@Composable
internal fun LazyItemScope.RecommendHeaderItem(
    horMargin: Float,
    cardRadius: Float,
    book: State<Book?>,
    bookExtra: State<BookExtra?>,
    fontSizeFollowReader: Float,
    fragment: RecommendListFragment,
    chooseType: MutableState<Int>,
    onClick: (Int) -> Unit,
    ratingButtonSize: TextUnit,
) {
    // A new RatingItemContent is built on each recomposition, and passing this hands the
    // LazyItemScope receiver on to invoke.
    RatingItemContent(horMargin, cardRadius, book, bookExtra, fontSizeFollowReader, fragment, chooseType,
        onClick, ratingButtonSize).invoke(this)
}

