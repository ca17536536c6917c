/*
 * Settings list rows built with Compose: the switch and arrow variants pick their right-hand
 * control and hand everything else to BaseSystemItem, which draws one full-width row. That row
 * holds an optional left slot, a bold main line with an optional red dot or "new" icon, an
 * optional subtitle, and a right slot. A single interaction source tracks presses. While the row
 * is pressed, the background turns black and the text white, and the same isPressed flag reaches
 * both slots so they can recolour themselves to match. The title-and-value overload maps its
 * arguments onto the main form.
 */
package com.tencent.calvaza.systemsetting.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R

/**
 * Minimum height only: rows grow taller when text wraps or the chosen font size enlarges the text.
 */
private val defaultSystemItemMinSize = 88.dp

@Composable
fun SystemItemWithRightSwitch(
  mainText: String,
  subTitle: String,
  showDivider: Boolean = false,
  showRedDot: RedDot = RedDot.NONE,
  enabled: Boolean = true,
  isChecked: Boolean = false,
  defaultMinSize: Dp = defaultSystemItemMinSize,
  subAnnoTitle: AnnotatedString? = null,
  padding: (Modifier) -> Modifier = defaultSystemItemPadding(),
  useBigTitle: Boolean = false,
  onClick: (() -> Unit)? = null) {

  // No onClick is passed to the base row, so its own clickable stays disabled. Only the switch
  // image reacts to taps, and only when both enabled is true and onClick is set.
  BaseSystemItem(
    mainText = mainText,
    // A big title sets the main text two sizes above the usual 17 (items with a long subtitle).
    mainTextSize = if (useBigTitle) 19 else 17,
    subTitle = subTitle,
    showDivider = showDivider,
    showRedDot = showRedDot,
    subAnnoTitle = subAnnoTitle,
    defaultMinSize = defaultMinSize,
    padding = padding,
    rightContent = {
      val mutableInteractionSource = remember { MutableInteractionSource() }

      Image(
        painter = painterResource(
          if (isChecked) R.drawable.icon_general_switch_on
          else R.drawable.icon_general_switch_off),
        contentDescription = "",
        modifier = Modifier.clickable(enabled = enabled && onClick != null,
          interactionSource = mutableInteractionSource,
          indication = null) {
          // The image does not flip by itself; the caller must update isChecked for the switch to
          // change.
          onClick?.invoke()
        })
    })
}

@Composable
fun SystemItemWithRightArrow(
  mainText: String,
  subTitle: String = "",
  showDivider: Boolean = true,
  showRedDot: RedDot = RedDot.NONE,
  defaultMinSize: Dp = defaultSystemItemMinSize,
  subAnnoTitle: AnnotatedString? = null,
  padding: (Modifier) -> Modifier = defaultSystemItemPadding(),
  onClick: (() -> Unit)? = null) {

  // Here onClick goes to the base row, so the whole row is the tap target. The arrow is tinted
  // white while pressed so it stays visible on the inverted black background.
  BaseSystemItem(
    mainText = mainText,
    subTitle = subTitle,
    showDivider = showDivider,
    showRedDot = showRedDot,
    subAnnoTitle = subAnnoTitle,
    onClick = onClick,
    rightContent = { isPressed ->
      Image(painterResource(id = R.drawable.service_ic_balance_wallet_history_arrow),
        contentDescription = "",
        colorFilter = ColorFilter.tint(if (isPressed) Color.White else Color.Black))
    },
    defaultMinSize = defaultMinSize,
    padding = padding,
  )
}

@Composable
fun BaseSystemItem(
  mainText: String,
  mainTextSize: Int = 17,
  subTitle: String,
  isSubTitleBold: Boolean = false,
  subTextSize: Int = 13,
  showDivider: Boolean = false,
  showRedDot: RedDot = RedDot.NONE,
  subAnnoTitle: AnnotatedString? = null,
  onClick: (() -> Unit)? = null,
  defaultMinSize: Dp = defaultSystemItemMinSize,
  padding: (Modifier) -> Modifier = defaultSystemItemPadding(),
  leftContent: @Composable BoxScope.(isPressed: Boolean) -> Unit = {},
  rightContent: @Composable BoxScope.(isPressed: Boolean) -> Unit = {}) {

  // The same source is given to the row's clickable and to the press collector, so isPressed
  // reflects touches on this row.
  val interactionSource = remember { MutableInteractionSource() }
  val isPressed = interactionSource.collectIsPressedAsStateForElink()
  // Colours are swapped rather than shown as a ripple, because the clickable below uses indication
  // = null.
  val bgColor = if (isPressed.value) Color.Black else Color.White
  val textColor = if (isPressed.value) Color.White else Color.Black
  val divider = colorResource(R.color.divider)
  val dividerHeight = dimensionResource(R.dimen.list_divider_height)

  var modifier = Modifier
    .defaultMinSize(minHeight = defaultMinSize)
    .fillMaxWidth()
    .background(bgColor)
  // The line is centred half a stroke above the bottom edge so the whole stroke stays inside the
  // row. For example, a 2px divider on a 100px-tall row is centred at y = 99 and covers y 98 to
  // 100.
  if (showDivider) {
    // bottom divider inset by 20dp on both sides
    modifier = modifier.drawBehind {
      drawLine(
        divider,
        Offset(20.dp.toPx(), size.height - dividerHeight.toPx() / 2),
        Offset(size.width - 20.dp.toPx(), size.height - dividerHeight.toPx() / 2),
        strokeWidth = dividerHeight.toPx()
      )
    }
  }

  // The padding function wraps the modifier after background and clickable, so the padding lies
  // inside the coloured, tappable area and the whole padded row reacts to touches.
  Row(
    modifier = padding(
      modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = onClick != null
      ) {
        onClick?.invoke()
      }),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Box {
      leftContent(isPressed.value)
    }
    // Weight 1 lets the text column take all width the slots leave free, which pushes rightContent
    // to the end of the row.
    Column(modifier = Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
          text = mainText,
          color = textColor,
          fontSize = FontSizeManager.toFontSize(mainTextSize, LocalFontSize.current).sp,
          fontWeight = FontWeight.Bold
        )
        when (showRedDot) {
          RedDot.RED_DOT -> {
            Canvas(
              modifier = Modifier
                .padding(start = 8.dp)
                .width(dimensionResource(R.dimen.red_dot_width))
                .height(dimensionResource(R.dimen.red_dot_width))
            ) {
              // The dot uses textColor, so it inverts with the text when the row is pressed. A
              // radius of half the smaller side fills the square canvas.
              drawCircle(textColor, size.minDimension / 2, Offset(size.width / 2, size.height / 2))
            }
          }
          RedDot.NEW_ICON -> {
            Image(
              painter = painterResource(R.drawable.icon_me_new_version),
              contentDescription = "new",
              modifier = Modifier.padding(start = 4.dp),
              colorFilter = ColorFilter.tint(textColor)
            )
          }
          else -> {}
        }
      }
      // A non-blank plain subtitle takes priority. subAnnoTitle is shown only when subTitle is
      // blank and the annotated text is non-empty.
      if (subTitle.isNotBlank()) {
        Spacer(modifier = Modifier.height(5.dp))
        Text(
          text = subTitle,
          color = textColor,
          fontSize = FontSizeManager.toFontSize(subTextSize, LocalFontSize.current).sp,
          fontWeight = if (isSubTitleBold) FontWeight.Bold else null
        )
      } else if (!subAnnoTitle.isNullOrEmpty()) {
        Spacer(modifier = Modifier.height(5.dp))
        Text(
          text = subAnnoTitle,
          color = textColor,
          fontSize = FontSizeManager.toFontSize(subTextSize, LocalFontSize.current).sp,
          fontWeight = if (isSubTitleBold) FontWeight.Bold else null
        )
      }
    }
    // This keeps at least 20dp between the text column and the right control.
    Box(modifier = Modifier.padding(start = 20.dp)) {
      rightContent(isPressed.value)
    }
  }
}

/**
 * The title-and-value form of the row: [title] is the main text and [value] the line under it.
 */
@Composable
fun BaseSystemItem(
  title: String,
  value: AnnotatedString,
  showDivider: Boolean = false,
  onClick: (() -> Unit)? = null,
  rightContent: @Composable BoxScope.(isPressed: Boolean) -> Unit = {}) {
  // subTitle must be blank here, otherwise the value passed as subAnnoTitle would never be shown.
  BaseSystemItem(
    mainText = title,
    subTitle = "",
    subAnnoTitle = value,
    showDivider = showDivider,
    onClick = onClick,
    rightContent = rightContent)
}

/**
 * This returns a function instead of a modifier so callers can replace the spacing entirely. The
 * 20dp horizontal padding matches the divider's 20dp inset.
 */
private fun defaultSystemItemPadding() = { modifier: Modifier ->
  modifier.padding(
    horizontal = 20.dp,
    vertical = 21.dp
  )
}
