/*
 * Lays out a bottom bar in Compose: a thin divider line on top, then a row with a flexible left
 * slot and a padded right slot. Both BottomBarWithPager overloads delegate to BottomBar and fill
 * one slot with PrevNextPager. They pass their enable flags and click callbacks through unchanged.
 * The first overload places the pager on the left, the second on the right.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

/**
 * A caller who passes its own modifier loses the default full width, wrapped height and white
 * background, because the modifier goes to the outer Column as given. Both slots default to a
 * Text.
 */
@Composable
fun BottomBar(
    modifier: Modifier = Modifier.
        fillMaxWidth().
        wrapContentHeight().
        background(Color.White),
    leftContent: @Composable () -> Unit = {
        Text(text = "hello")
    },
    rightContent: @Composable () -> Unit = {
        Text(text = "hello")
    },
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider spans the full width, with its height and color taken from resources, and
        // sits above the row.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.list_divider_height))
            .background(colorResource(id = R.color.divider)))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the left slot whatever width the right slot leaves over, so the
            // right content keeps its natural width plus 8dp on each side. The left slot's minimum
            // height is the bottombar_height dimension less 1dp.
            Box(modifier = Modifier
                .weight(1.0f)
                .align(Alignment.CenterVertically)
                .defaultMinSize(
                    minHeight = dimensionResource(id = R.dimen.bottombar_height) - 1.dp
                )
            ){
                leftContent()
            }

            // This slot has no weight, so it is measured at its own size before the left slot
            // takes the rest.
            Box(modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 8.dp, vertical = 0.dp)
            ) {
                rightContent()
            }
        }
    }
}

/**
 * The pager bar in the form with the page buttons on the left and [rightView] (e.g. a back
 * button) on the right: [isNotTop] / [isNotBottom] enable paging up / down.
 */
@Composable
fun BottomBarWithPager(
    pageUp: () -> Unit,
    pageDown: () -> Unit,
    isNotTop: Boolean,
    isNotBottom: Boolean,
    rightView: @Composable () -> Unit = {}
) {
    BottomBar(
        leftContent = {
            PrevNextPager(
                isPrevEnabled = isNotTop,
                isNextEnabled = isNotBottom,
                onPrevClick = pageUp,
                onNextClick = pageDown,
            )
        },
        rightContent = rightView
    )
}

/**
 * This overload puts the pager in the right slot and lets the caller fill the left one. Calls are
 * told apart from the other overload by their parameter names and types.
 */
@Composable
fun BottomBarWithPager(
    isPrevEnabled: Boolean,
    isNextEnabled: Boolean,
    onPrevClick: () -> Unit,
    onNextClick: () -> Unit,
    leftContent: @Composable () -> Unit = {
        Text(text = "hello")
    }
) {
    BottomBar(
        leftContent = leftContent,
        rightContent = {
            PrevNextPager(
                isPrevEnabled = isPrevEnabled,
                isNextEnabled = isNextEnabled,
                onPrevClick = onPrevClick,
                onNextClick = onNextClick,
            )
        }
    )
}
