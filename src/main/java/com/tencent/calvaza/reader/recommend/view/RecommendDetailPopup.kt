/*
 * Shows a review's full text in a centered popup card, with a close button that dismisses the
 * given QMUIModal. BoxWithConstraints supplies the height available to the card. The text's
 * measured pixel height is stored in contentHeight when it is placed, and it decides whether the
 * card overflows. When it overflows, the scrolling PageColumn is capped lower and a
 * BottomBarWithPager pages its PageScrollState. Otherwise a 24dp spacer closes the card. The
 * exposure event is reported from the composable body itself, so it is sent again whenever this
 * function body recomposes.
 */
package com.tencent.calvaza.reader.recommend.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.qbar.R
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.compose.BottomBarWithPager
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.PageColumn
import com.tencent.calvaza.compose.PageScrollState
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.compose.isBottom
import com.tencent.calvaza.compose.isTop
import com.tencent.calvaza.compose.pageDown
import com.tencent.calvaza.compose.pageUp
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.isSmallDevice
import com.qmuiteam.compose.modal.QMUIModal
import moai.core.utilities.string.StringExtention
import com.tencent.weread.qr.R as QrR

@Suppress("FunctionName")
@Composable
fun recommendDetailPopup(review: Review, bookId: String, modal: QMUIModal) {
    // This sits directly in the composable body rather than in an effect, so it is not limited to
    // the first display. It sends the book id and review id as one "&"-joined string.
    BusLog.Recommend.popupExposure.report(
        "book_id:$bookId" +
                "&review_id:${review.reviewId}"
    )
    // Both values are read here because colorResource and dimensionResource are composable and
    // cannot be called inside the drawBehind lambda below.
    val divider = colorResource(R.color.divider)
    val dividerHeight = dimensionResource(R.dimen.list_divider_height)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val context = LocalView.current.context
        // Side padding is 24dp on small devices and 68dp otherwise, and 56dp is always kept above
        // the card.
        Column(
            modifier = Modifier
                .padding(
                    horizontal = if (isSmallDevice(context)) 24.dp else 68.dp,
                    vertical = 0.dp
                )
                .padding(top = 56.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The weight lets the card's box take the height left in the column, and
            // BoxWithConstraints exposes that height as maxHeight for the sizing below.
            BoxWithConstraints(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                val context = LocalView.current.context
                // This holds the text's height in pixels. It stays 0 until the text is first
                // placed, so the first pass always treats the card as not overflowing.
                val contentHeight = remember {
                    mutableStateOf(0)
                }
                // 81dp of the box height is kept out of the card's content budget. Example:
                // maxHeight 600dp gives 519dp. The text at density 3 measuring 1500px is 500dp,
                // and 519 - 24 = 495 < 500, so isOverflow is true.
                val maxContentHeight = maxHeight - 81.dp
                // The pager bar is shown only when the content is taller than the space left.
                val isOverflow = maxContentHeight - 24.dp <
                        (contentHeight.value / context.resources.displayMetrics.density).dp
                // The clip and the border use the same 16dp rounded shape, so the white background
                // and the black outline share their corners.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .border(
                            width = 1.dp,
                            color = Color.Black,
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    // The divider is drawn after the horizontal padding but before the vertical
                    // padding. It therefore spans the inset width and sits at the very bottom,
                    // below the 16dp bottom gap.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .drawBehind {
                                // The line is centered on height minus half the stroke, so the
                                // whole stroke stays inside the box's bottom edge.
                                drawLine(
                                    color = divider,
                                    start = Offset(0f, size.height - (dividerHeight.toPx()) / 2),
                                    end = Offset(
                                        size.width,
                                        size.height - (dividerHeight.toPx()) / 2
                                    ),
                                    strokeWidth = dividerHeight.toPx()
                                )
                            }
                            .padding(top = 24.dp, bottom = 16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        recommendInfoView(
                            review, bookId, isPopup = true, isPressed = false,
                            fontSizeFollowReader = null
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        val coroutineScope = rememberCoroutineScope()
                        // The state is rebuilt only if the coroutine scope changes. It starts at
                        // scroll offset 0 with a pageHeight of 0.
                        val scrollState = remember(coroutineScope) {
                            PageScrollState(
                                state = ScrollState(0),
                                scope = coroutineScope,
                                pageHeight = 0
                            )
                        }
                        // The start values match a list at its top, with no way further up and
                        // possibly more below. They are refreshed from the scroll state each time
                        // the column reports its layout position.
                        var topVisible by remember {
                            mutableStateOf(false)
                        }
                        var bottomVisible by remember {
                            mutableStateOf(true)
                        }
                        // The cap leaves 56dp under the text for the pager bar when overflowing,
                        // and 24dp for the spacer otherwise. Example: 519dp gives 463dp or 495dp.
                        PageColumn(
                            listState = scrollState,
                            modifier = Modifier
                                .heightIn(
                                    max = maxContentHeight -
                                            if (isOverflow) {
                                                56.dp
                                            } else {
                                                24.dp
                                            }
                                )
                                .onGloballyPositioned {
                                    topVisible = !scrollState.isTop()
                                    bottomVisible = !scrollState.isBottom()
                                }
                        ) {
                            // Null content becomes an empty string, and any run of three or more
                            // newlines shrinks to two. For example, "a\n\n\n\nb" becomes "a\n\nb".
                            val content = StringExtention.replaceObjcharater(review.content ?: "")
                                .replace("\\n{3,}".toRegex(), "\n\n")
                            // The 17 size is scaled through FontSizeManager with the current
                            // LocalFontSize. onPlaced comes before the top padding, so the
                            // recorded height includes those 14dp. Writing contentHeight triggers
                            // recomposition, which re-evaluates isOverflow.
                            WRQQFaceView(
                                text = content,
                                textSize = FontSizeManager.toFontSize(17f, LocalFontSize.current),
                                modifier = Modifier
                                    .padding(horizontal = 24.dp)
                                    .fillMaxWidth()
                                    .onPlaced { coordinates ->
                                        contentHeight.value = coordinates.size.height
                                    }
                                    .padding(top = 14.dp),
                            )
                        }
                        // The bar's arrows use topVisible and bottomVisible to show whether paging
                        // up or down is still possible.
                        if (isOverflow) {
                            BottomBarWithPager(
                                pageUp = { scrollState.pageUp() },
                                pageDown = { scrollState.pageDown() },
                                isNotTop = topVisible,
                                isNotBottom = bottomVisible
                            )
                        } else {
                            Spacer(modifier = Modifier.height(24.dp))
                        }
                    }
                }
            }
        }
        // One interaction source is shared by the clickable and the pressed-state reader, so a
        // press on the button swaps its icon.
        val buttonSource = remember {
            MutableInteractionSource()
        }
        val isPressed by buttonSource.collectIsPressedAsStateForElink()
        // With the indication null, the icon switching to its black variant is the only press
        // feedback. A tap dismisses the modal passed in.
        Image(
            painter = painterResource(if (isPressed) QrR.drawable.icon_general_cancel_button_black else QrR.drawable.icon_general_cancel_button),
            contentDescription = "",
            modifier = Modifier
                .padding(
                    top = 40.dp,
                    bottom = dimensionResource(QrR.dimen.close_btn_margin_bottom)
                )
                .width(dimensionResource(QrR.dimen.close_btn_size))
                .height(dimensionResource(QrR.dimen.close_btn_size))
                .clip(CircleShape)
                .background(Color.White)
                .clickable(
                    interactionSource = buttonSource,
                    indication = null,
                    onClick = {
                        modal.dismiss()
                    }
                )
        )
    }
}
