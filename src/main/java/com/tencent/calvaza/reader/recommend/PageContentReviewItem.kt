/*
 * Renders one review as a bordered card in a lazy list: a header, up to three lines of review
 * text, a faint divider, and a row with like and comment buttons. Each of the three tappable areas
 * (card, like, comment) has its own interaction source, and its pressed state swaps black and
 * white for that area. The like flag and the like and comment counts are held in remembered states
 * that are refilled from the Review on every composition. Taps go through the private helpers at
 * the bottom of the file, which build ReviewClick, ReviewLikeClick or ReviewDetailClick and invoke
 * it at once.
 */
package com.tencent.calvaza.reader.recommend

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.recommend.view.recommendInfoView

/**
 * horMargin and cardRadius are read as dp values, and fontSizeFollowReader sets both the text size
 * (converted to sp) and the icon size.
 */
internal class PageContentReviewItem(
    private val fragment: RecommendListFragment,
    private val review: Review,
    private val horMargin: Float,
    private val cardRadius: Float,
    private val goToReviewDetail: (Review) -> Unit,
    private val fontSizeFollowReader: Float
) {
    @Composable
    fun ReviewItem(lazyItemScope: LazyItemScope) {
        // This sits directly in the composable body, so it reports on every composition of the
        // item, including recompositions caused by a press changing state. The key has the form
        // book_id:<bookId>&review_id:<reviewId>.
        BusLog.Recommend.exposure.report("book_id:${fragment.bookId}&review_id:${review.reviewId}")
        val view = LocalView.current
        // Each area gets its own remembered source, so pressing one button does not invert the
        // card or the other button. The remember call keeps each source across recompositions.
        val contentInteractionSource = remember { MutableInteractionSource() }
        val isContentPressed = contentInteractionSource.collectIsPressedAsStateForElink()
        val likeInteractionSource = remember { MutableInteractionSource() }
        val isLikePressed = likeInteractionSource.collectIsPressedAsStateForElink()
        val commentInteractionSource = remember { MutableInteractionSource() }
        val isCommentPressed = commentInteractionSource.collectIsPressedAsStateForElink()
        // A pressed area turns black with white content. The card background is transparent when
        // not pressed, while both buttons are white when not pressed.
        val bgColor = if (isContentPressed.value) Color.Black else Color.Transparent
        val titleTextColor = if (isContentPressed.value) Color.White else Color.Black
        val likeTextColor = if (isLikePressed.value) Color.White else Color.Black
        val likeBgColor = if (isLikePressed.value) Color.Black else Color.White
        val commentTextColor = if (isCommentPressed.value) Color.White else Color.Black
        val commentBgColor = if (isCommentPressed.value) Color.Black else Color.White
        // The icon grows with the reader font size: with a font size of 18, icons are 25.dp.
        val iconSize = (fontSizeFollowReader + 7).dp
        // The scope belongs to this composition and is cancelled when the item leaves it. Any like
        // request launched in it is cancelled with it.
        val coroutineScope = rememberCoroutineScope()
        // These states are keyed on the Review instance, so a different Review object gets fresh
        // states.
        val isLike = remember(review) { mutableStateOf(review.isLike) }
        val likeCount = remember(review) { mutableStateOf(review.likesCount) }
        val commentCount = remember(review) { mutableStateOf(review.commentsCount) }
        // These writes replace the state values with the Review's fields on every composition. A
        // value changed only in the states lasts until the next recomposition, unless the Review
        // itself carries the change.
        isLike.value = review.isLike
        likeCount.value = review.likesCount
        commentCount.value = review.commentsCount
        // Modifier order matters here. The outer padding comes before clip and border, so it acts
        // as a margin outside the card. The clickable comes after the background, so a tap
        // anywhere on the card counts. The final 20.dp top padding is inside both the border and
        // the tap area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = horMargin.dp, top = 12.dp, end = horMargin.dp, bottom = 0.dp)
                .clip(
                    RoundedCornerShape(cardRadius.dp)
                )
                .border(
                    1.dp,
                    Color.Black,
                    RoundedCornerShape(cardRadius.dp)
                )
                .background(
                    bgColor
                )
                .clickable(
                    interactionSource = contentInteractionSource,
                    indication = null
                ) {
                    onReviewClick(
                        fragment,
                        review,
                        goToReviewDetail,
                    )
                }
                .padding(top = 20.dp)
        ) {
            Column {
                Box(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The header gets the card's pressed flag along with the review, the book id
                    // and the reader font size.
                    recommendInfoView(
                        review,
                        fragment.bookId,
                        false,
                        isContentPressed.value,
                        fontSizeFollowReader,
                        true
                    )
                }
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    // Null content shows as empty text. Long text is cut to three lines and ends
                    // with an ellipsis.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        // Collapse runs of three or more line breaks into a single blank line
                        text = review.content.orEmpty()
                            .replaceObjCharacter()
                            .replace("\\n{3,}".toRegex(), "\n\n"),
                        color = titleTextColor,
                        fontSize = fontSizeFollowReader.dp.dpToSp(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                }
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    // An empty 1.dp-high row with black at 0.1 alpha draws a faint divider between
                    // the text and the buttons.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .height(1.dp)
                            .alpha(0.1f)
                            .background(Color.Black),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                    }
                }
                // Both buttons use weight(1f), so each takes half the card width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The background is applied before the 3.dp padding, so the pressed black
                    // fills the whole 49.dp strip. Only the inner 43.dp responds to taps.
                    Box(modifier = Modifier
                        .background(likeBgColor)
                        .padding(vertical = 3.dp)
                        .requiredHeight(43.dp)
                        .clickable(
                            interactionSource = likeInteractionSource,
                            indication = null
                        ) {
                            // The remembered states and the scope are passed down so the handler
                            // can update the icon and count at once and run its work in this
                            // item's scope.
                            onLikeClick(
                                review = review,
                                coroutineScope = coroutineScope,
                                isLikeState = isLike,
                                likeCountState = likeCount,
                                fragment = fragment
                            )
                        }
                        .weight(1f)
                        , contentAlignment = Alignment.Center) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon follows the isLike state, not review.isLike directly.
                            val painter = painterResource(
                                if (isLike.value) R.drawable.icon_review_like_selected else R.drawable.icon_review_like
                            )
                            Image(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier.size(iconSize),
                                colorFilter = if (isLikePressed.value) ColorFilter.tint(
                                    Color.White
                                ) else null
                            )
                            // A count of zero or less shows no number, only the icon. The count
                            // text is 3 units smaller than the reader font size: 15 for a font
                            // size of 18.
                            Text(
                                text = if (likeCount.value > 0) "${likeCount.value}" else "",
                                modifier = Modifier.padding(start = 4.dp),
                                color = likeTextColor,
                                fontSize = (fontSizeFollowReader - 3).dp.dpToSp()
                            )
                        }
                    }
                    // This button matches the like button's size and press colours, but it only
                    // opens the review detail and changes no state.
                    Box(modifier = Modifier
                        .background(commentBgColor)
                        .padding(vertical = 3.dp)
                        .requiredHeight(43.dp)
                        .clickable(
                            interactionSource = commentInteractionSource,
                            indication = null
                        ) {
                            onCommentClick(goToReviewDetail, review)
                        }
                        .weight(1f)
                        , contentAlignment = Alignment.Center) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Here the pressed look comes from a separate drawable, not from a
                            // colour tint.
                            val painter = if (isCommentPressed.value) painterResource(R.drawable.icon_review_detail_comment_press)
                            else painterResource(R.drawable.icon_review_detail_comment)
                            Image(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier.size(iconSize)
                            )
                            Text(
                                text = if (commentCount.value > 0) "${commentCount.value}" else "",
                                modifier = Modifier.padding(start = 4.dp),
                                color = commentTextColor,
                                fontSize = (fontSizeFollowReader - 3).dp.dpToSp()
                            )
                        }
                    }
                }
            }
        }
    }
}

/** A tap on the card: reported, then the review detail opens. */
private fun onReviewClick(fragment: RecommendListFragment, review: Review, goToReviewDetail: (Review) -> Unit) {
    ReviewClick(fragment, review, goToReviewDetail).invoke()
}

/** A tap on the like button: likes or unlikes the review, updating the shown state at once. */
private fun onLikeClick(
    review: Review,
    coroutineScope: CoroutineScope,
    isLikeState: MutableState<Boolean>,
    likeCountState: MutableState<Int>,
    fragment: RecommendListFragment
) {
    // A new handler object is built for every tap and invoked at once.
    ReviewLikeClick(review, coroutineScope, isLikeState, likeCountState, fragment).invoke()
}

/** A tap on the comment button opens the review detail, where comments are written. */
private fun onCommentClick(goToReviewDetail: (Review) -> Unit, review: Review) {
    ReviewDetailClick(goToReviewDetail, review).invoke()
}
