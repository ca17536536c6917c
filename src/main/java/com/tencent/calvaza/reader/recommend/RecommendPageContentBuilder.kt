/*
 * Fills a lazy list with the recommendation page: a header item, one card item per review in the
 * current list, and at most one trailing text item for a hidden-rating hint or an empty-list
 * message. The builder only reads the shared list and chooseType states, so the items it emits
 * follow whatever those states hold when it is invoked. The header gets chooseType and the onClick
 * callback, and each card gets goToReviewDetail. Font sizes for all texts are derived from
 * fontSizeFollowReader.
 */
package com.tencent.calvaza.reader.recommend

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType

class RecommendPageContentBuilder(
    private val list: MutableState<List<Review>?>,
    private val fragment: RecommendListFragment,
    private val chooseType: MutableState<Int>,
    private val horMargin: Float,
    private val cardRadius: Float,
    private val book: State<Book>,
    private val bookExtra: State<BookExtra>,
    private val fontSizeFollowReader: Float,
    private val onClick: (Int) -> Unit,
    private val ratingButtonSize: TextUnit,
    private val goToReviewDetail: (Review) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * The header item is added before the null check, so it appears even while list is still null.
     */
    override fun invoke(lazyColumnWithBottomBar: LazyListScope) {
        lazyColumnWithBottomBar.item {
            RecommendHeaderItem(
                horMargin = horMargin,
                cardRadius = cardRadius,
                book = book,
                bookExtra = bookExtra,
                fontSizeFollowReader = fontSizeFollowReader,
                fragment = fragment,
                chooseType = chooseType,
                onClick = onClick,
                ratingButtonSize,
            )
        }
        // A null list ends here, leaving only the header, with no cards and no hint or empty-list
        // message. An empty list goes on, adding no cards but reaching the trailing text below.
        val reviewList = list.value ?: return
        // One item per review, in the list's order, each wrapping a single card.
        for (review in reviewList) {
            lazyColumnWithBottomBar.item {
                RecommendReviewItem(
                    fragment,
                    review,
                    horMargin,
                    cardRadius,
                    goToReviewDetail,
                    fontSizeFollowReader,
                )
            }
        }

        // Show the hidden-rating hint if there is one, otherwise an empty-list message
        fragment.hideRatingText(chooseType.value, reviewList.size)?.let { text ->
            lazyColumnWithBottomBar.item {
                // When there are no reviews, a second, smaller line follows. The hint then drops
                // its bottom padding, and that line's 8dp top padding sets the gap instead. With
                // reviews, the hint gets 24dp above and below.
                val isReviewListEmpty = reviewList.isEmpty()
                // The hint is 2 below the reader font size, so 18 becomes 16dp converted to sp.
                // The extra line below it is 6 below the reader size.
                Text(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 24.dp,
                            end = 0.dp,
                            bottom = if (isReviewListEmpty) 0.dp else 24.dp,
                        )
                        .fillMaxWidth(),
                    text = text,
                    fontSize = (fontSizeFollowReader - 2).dp.dpToSp(),
                    textAlign = TextAlign.Center,
                )
                if (isReviewListEmpty) {
                    Text(
                        modifier = Modifier
                            .padding(
                                start = 0.dp,
                                top = 8.dp,
                                end = 0.dp,
                                bottom = 0.dp,
                            )
                            .fillMaxWidth(),
                        text = "已过滤无内容点评",
                        fontSize = (fontSizeFollowReader - 6).dp.dpToSp(),
                        textAlign = TextAlign.Center,
                    )

                }
            }
        } ?: kotlin.run {
            // Reached only when hideRatingText returns null, since the let block ends with item,
            // which returns Unit rather than null. A non-empty list then adds nothing after the
            // cards.
            if (reviewList.isEmpty()) {
                // The all-reviews filter and the narrower star-level filters show different
                // messages, chosen by comparing chooseType with the ALL ordinal.
                val emptyText = if (chooseType.value == ReviewPopupListType.ALL.ordinal) {
                    "此书还没有精彩点评"
                } else {
                    "还没有人写过相关点评"
                }

                lazyColumnWithBottomBar.item {
                    Text(
                        modifier = Modifier
                            .padding(
                                vertical = 24.dp,
                            )
                            .fillMaxWidth(),
                        text = emptyText,
                        fontSize = (fontSizeFollowReader - 2).dp.dpToSp(),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** One review card of the list, drawn inside its lazy list item. */
@Composable
private fun LazyItemScope.RecommendReviewItem(
    fragment: RecommendListFragment,
    review: Review,
    horMargin: Float,
    cardRadius: Float,
    goToReviewDetail: (Review) -> Unit,
    fontSizeFollowReader: Float,
) {
    // Builds a PageContentReviewItem from the inputs and renders it in this item's scope through
    // ReviewItem.
    PageContentReviewItem(fragment, review, horMargin, cardRadius, goToReviewDetail, fontSizeFollowReader)
        .ReviewItem(this)
}

