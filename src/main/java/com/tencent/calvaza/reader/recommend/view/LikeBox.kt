/*
 * Renders a tappable like toggle for a review: an icon that switches between the active and
 * inactive drawables and, when the review has likes, a count beside it. A tap changes the Review
 * object in place first, then copies its values into two remembered states so the view redraws. It
 * also launches a like or unlike request on the composition's coroutine scope and reports an event
 * chosen by isPopup. Icon and text sizes follow fontSizeFollowReader when it is given, otherwise
 * fixed defaults.
 */
package com.tencent.calvaza.reader.recommend.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.recommend.dpToSp
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import kotlinx.coroutines.launch

@Composable
fun likeBox(
    review: Review,
    bookId: String,
    isPopup: Boolean,
    isPressed: Boolean,
    fontSizeFollowReader: Float?
) {
    val textColor = if (!isPressed) Color.Black else Color.White
    // The state is keyed on review and reassigned from review on every recomposition, so a new or
    // externally changed review always overrides the local value.
    val isLike = remember(review) { // 仅当 review 发生变化时，才会再次记录
        mutableStateOf(review.isLike)
    }.also {
        it.value = review.isLike
    }
    val count = remember(review) { // 仅当 review 发生变化时，才会再次记录
        mutableStateOf(review.likesCount)
    }.also {
        it.value = review.likesCount
    }
    val coroutineScope = rememberCoroutineScope()
    // The branch is picked from review.isLike rather than the state, so the mutated model decides
    // what the next tap does.
    val onClick = {
        if (!review.isLike) {
            review.isLike = true
            review.likesCount += 1
            // The request is launched without waiting; the state updates below run immediately.
            coroutineScope.launch {
                WRKotlinService.of(SingleReviewService::class.java)
                    .likeReview(review, false)
            }
            isLike.value = true
            count.value = review.likesCount

            if (isPopup) {
                // Ids are joined as key:value pairs separated by an ampersand.
                BusLog.Recommend.popupLike.report("book_id:$bookId&review_id:${review.reviewId}")
            } else {
                BusLog.Recommend.like.report("book_id:$bookId&review_id:${review.reviewId}")
            }
        } else {
            review.isLike = false
            // The decrement is floored at zero, e.g. a count of 0 stays 0 instead of becoming -1.
            review.likesCount = 0.coerceAtLeast(review.likesCount - 1)
            coroutineScope.launch {
                WRKotlinService.of(SingleReviewService::class.java)
                    .likeReview(review, true)
            }
            isLike.value = false
            count.value = review.likesCount

            if (isPopup) {
                BusLog.Recommend.popupUnlike.report("book_id:$bookId&review_id:${review.reviewId}")
            } else {
                BusLog.Recommend.unlike.report("book_id:$bookId&review_id:${review.reviewId}")
            }
        }
    }
    Box(
        Modifier
            .wrapContentWidth()
            .fillMaxHeight()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both sides use the same size: with fontSizeFollowReader at 17 the icon is 24 by 24
            // dp, matching the null default.
            Image(painter = painterResource(id = if (isLike.value) R.drawable.icon_general_like_active else R.drawable.icon_general_like), contentDescription = "",
                modifier = Modifier
                    .padding(start = 6.dp)
                    .width((fontSizeFollowReader?.let { (fontSizeFollowReader + 7).dp } ?: 24.dp))
                    .height((fontSizeFollowReader?.let { (fontSizeFollowReader + 7).dp } ?: 24.dp)))
            // Visibility reads review.likesCount while the text shows count.value; both hold the
            // same number after a tap.
            if(review.likesCount > 0){
                // With a follow size the text is that size minus 3, converted by dpToSp, e.g. 17
                // gives 14 dp; otherwise FontSizeManager scales 16 by LocalFontSize.
                Text(text = count.value.toString(),
                    color = textColor,
                    fontSize = fontSizeFollowReader?.let { dpToSp((fontSizeFollowReader-3).dp)}?:FontSizeManager.toFontSize(16F, LocalFontSize.current).sp,
                    fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let {
                        // If the typeface is not ready, the let is skipped and fontFamily is null,
                        // so Text uses its default family.
                        FontFamily(it)
                    })
            }
        }
    }
}
