/*
 * Lays out one horizontal row for a review: the author's avatar, a fixed 12 dp gap, the author's
 * bold name, an optional star-rating icon with its label, and, unless hidePraise is set, a praise
 * box pinned to the right edge. The first four items form one packed chain aligned to the start,
 * so they sit together on the left. When fontSizeFollowReader is given, every size is derived from
 * it; when it is null, the avatar is a fixed 28 dp and the text sizes come from FontSizeManager.
 * The pressed state switches the text and icon colour from black to white.
 */
package com.tencent.calvaza.reader.recommend.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.graphics.drawable.toBitmap
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.recommend.dpToSp
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.dip

/**
 * fontSizeFollowReader chooses the sizing mode: null keeps the app-wide font setting, and any
 * value ties avatar, name, rating icon and label to that reader size.
 */
@Composable
fun recommendInfoView(
    review: Review,
    bookId: String,
    isPopup: Boolean,
    isPressed: Boolean,
    fontSizeFollowReader: Float?,
    hidePraise: Boolean = false,
) {

    ConstraintLayout(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
    ) {
        val (icon, spacing, name, ratingParent, like) = createRefs()
        // Packed(0f) keeps the chain items together with zero bias, so they hug the start edge.
        // The chain ends at like.start, which keeps the left group from running under the praise
        // box.
        val chainStart = createHorizontalChain(
            icon,
            spacing,
            name,
            ratingParent,
            chainStyle = ChainStyle.Packed(0f)
        )
        constrain(chainStart) {
            start.linkTo(parent.start)
            end.linkTo(like.start)
        }
        val textColor = if (isPressed) Color.White else Color.Black
        val context = LocalView.current.context
        // dip returns whole pixels for a dp value. For example, a reader size of 20 gives dip(27),
        // a 27 dp square avatar, while null gives 28 dp.
        val avatarSize = if (fontSizeFollowReader != null) {
            context.dip(fontSizeFollowReader + 7)
        } else {
            context.dip(28)
        }
        AvatarView(
            review.author.avatar, modifier = Modifier.constrainAs(icon) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            size = Covers.Size(avatarSize, avatarSize)
        )
        Spacer(
            modifier = Modifier
                .width(12.dp)
                .constrainAs(spacing) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                })
        // With a reader size of 20, the name is drawn at 19 dp converted to sp. With no reader
        // size, the base of 16 is scaled by the current LocalFontSize.
        Text(text = review.author.name,
            modifier = Modifier.constrainAs(name) {
                // preferredWrapContent lets the name take its natural width but shrink inside the
                // chain when space runs short. softWrap off, one line and ellipsis then cut a long
                // name instead of wrapping it.
                width = Dimension.preferredWrapContent
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            color = textColor,
            fontSize = if (fontSizeFollowReader == null) {
                FontSizeManager.toFontSize(16f, LocalFontSize.current).sp
            } else {
                (fontSizeFollowReader - 1).dp.dpToSp()
            },
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
        )
        Row(modifier = Modifier.constrainAs(ratingParent) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            // The rating appears only when starToLevel maps the star value to a level. Otherwise
            // this Row stays empty and takes no width.
            RatingDetail.starToLevel(review.star)?.let { level ->
                val drawable = WRUIUtil.getRatingDrawable(context,level,true)
                // The icon side follows the label size: reader size minus 1 dp, so 20 gives a 17
                // dp square. Without a reader size it is fixed at 16 dp.
                val imgMod = if (fontSizeFollowReader != null) {
                    Modifier
                        .padding(start = 6.dp)
                        .width((fontSizeFollowReader - 1).dp)
                        .height((fontSizeFollowReader - 1).dp)
                } else {
                    Modifier
                        .padding(start = 6.dp)
                        .width(16.dp)
                        .height(16.dp)
                }
                // The rating drawable is turned into a bitmap and tinted with textColor, so the
                // icon changes colour with the pressed state just as the text does.
                Image(
                    bitmap = drawable.toBitmap().asImageBitmap(),
                    contentDescription = "",
                    modifier = imgMod,
                    colorFilter = ColorFilter.tint(textColor)
                )
                Text(
                    text = level.displayTitle(),
                    modifier = Modifier.padding(start = 4.dp),
                    color = textColor,
                    fontSize = if (fontSizeFollowReader == null) {
                        FontSizeManager.toFontSize(16f, LocalFontSize.current).sp
                    } else {
                        (fontSizeFollowReader - 1).dp.dpToSp()
                    },
                    textAlign = TextAlign.Center
                )
            }
        }
        // When hidePraise is true, nothing is placed at the end of the row.
        if (!hidePraise) {
            Box(
                modifier = Modifier
                    .wrapContentWidth()
                    .fillMaxHeight()
                    .constrainAs(like) {
                        // fillToConstraints, together with the top and bottom links, stretches the
                        // box to the full row height. TopStart alignment keeps likeBox at the
                        // upper left of that area.
                        height = Dimension.fillToConstraints
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // likeBox is passed the same review, book, popup, pressed and font-size values, so
                // its sizing and colour follow this row's mode.
                likeBox(
                    review,
                    bookId,
                    isPopup,
                    isPressed,
                    fontSizeFollowReader,
                )
            }
        }
    }
}
