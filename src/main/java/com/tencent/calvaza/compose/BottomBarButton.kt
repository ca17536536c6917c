/*
 * Builds the app's bottom bar in Compose: a row of four home tabs, a back button beside a chat
 * text field, and the shared icon button they all use. Each tab or action button is a thin wrapper
 * that picks a drawable and a label and hands them to BottomBarButton, which draws an icon in a
 * fixed-size clickable box. No state is held here. The selected tab and the chat text come in as
 * parameters, and clicks and edits go out through callbacks, so the caller must recompose with new
 * values for anything to change.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.isSmallDevice

/**
 * Lays the tabs out left to right as Discover, Shelf, BookStore, Me, and the tab equal to
 * homeButton gets its selected drawable. A click only reports that tab's HomeButton value, so the
 * highlight moves only when the caller passes that value back in.
 */
@Composable
fun HomeBottomButtons(
    homeButton: HomeButton,
    buttonClick: (button: HomeButton) -> Unit
) {
    Row(
        modifier = Modifier, horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        DiscoverButton(homeButton == HomeButton.Discover, true) {
            buttonClick(HomeButton.Discover)
        }
        ShelfButton(homeButton == HomeButton.Shelf) {
            buttonClick(HomeButton.Shelf)
        }
        BookStoreButton(homeButton == HomeButton.BookStore) {
            buttonClick(HomeButton.BookStore)
        }
        MeButton(homeButton == HomeButton.Me) {
            buttonClick(HomeButton.Me)
        }
    }
}

@Composable
fun DiscoverButton(isActive: Boolean = false, left: Boolean = false, onClick: () -> Unit) {
    // BottomBarButton uses the label string only as the accessibility content description; no text
    // is drawn, only the icon.
    BottomBarButton("发现", if (isActive) R.drawable.icon_tab_bar_find_selected else R.drawable.icon_tab_bar_find, left, onClick = onClick)
}

@Composable
fun BookStoreButton(isActive: Boolean = false, left: Boolean = false, onClick: () -> Unit) {
    BottomBarButton("书城", if (isActive) R.drawable.icon_tab_bar_bookstore_selected else R.drawable.icon_tab_bar_bookstore, left, onClick = onClick)
}

@Composable
fun MeButton(isActive: Boolean = false, left: Boolean = false, onClick: () -> Unit) {
    BottomBarButton("我", if (isActive) R.drawable.me_active else R.drawable.me, left, onClick = onClick)
}

@Composable
fun ShelfButton(isActive: Boolean = false, left: Boolean = false, onClick: () -> Unit) {
    BottomBarButton("书架", if (isActive) R.drawable.bookshelf_active else R.drawable.bookshelf, left, onClick = onClick)
}

@Composable
fun CancelButton(left: Boolean = false, onClick: () -> Unit) {
    BottomBarButton("取消", R.drawable.icon_toolbar_close, left, onClick = onClick)
}

@Composable
fun BackButton(onClick: () -> Unit) {
    // Back is narrower than the default button: 76dp instead of 88dp on an e-ink launcher that is
    // not a small device, and the same 72dp elsewhere.
    val width = if (ModuleContext.isEinkLauncher() && !isSmallDevice(LocalContext.current)) 76.dp else 72.dp
    BottomBarButton("返回", R.drawable.icon_toolbar_back, false, width, onClick)
}

@Composable
fun BottomDivider() {
    // Takes 9dp across (a 1dp line plus 4dp padding on each side) and 56dp in height (a 24dp line
    // plus 16dp above and below).
    Box(Modifier
        .padding(start = 4.dp, end = 4.dp, top = 16.dp, bottom = 16.dp)
        .width(1.dp)
        .height(24.dp)
        .background(colorResource(id = R.color.divider)))
}

@Composable
fun BottomBarButton(text: String, @DrawableRes imageResource: Int, left: Boolean = false, width: Dp? = null, onClick: () -> Unit) {
    // The remembered interaction source is shared by clickable and the pressed-state reader, so
    // presses on this box drive the color swap below.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = collectIsPressedAsStateForElink(interactionSource = interactionSource)
    // When pressed, the background turns black and the icon white; otherwise the background is
    // transparent and the icon black. This swap is the only press feedback, because clickable
    // turns off the ripple with indication = null.
    val color = (if (isPressed.value) Color.Black else Color.Transparent)
    val tint = (if (isPressed.value)
        Color.White else Color.Black)
    // An explicit width wins; otherwise the button is 88dp on an e-ink launcher that is not a
    // small device and 72dp elsewhere.
    var widthSetting = if (width != null) width else (if (ModuleContext.isEinkLauncher() && !isSmallDevice(LocalContext.current)) 88.dp else 72.dp)
    Box(Modifier
        .semantics { contentDescription = text }
        .background(color)
        .let {
            // A width of zero or less means size to content, so passing 0.dp wraps the box around
            // the icon instead of fixing its width.
            if (widthSetting <= 0.dp) {
                it.wrapContentWidth()
            } else {
                it.width(width = widthSetting)
            }
        }.height(height = dimensionResource(id = R.dimen.bottombar_height) - 1.dp)
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick), contentAlignment = Alignment.Center) {
        // The box is 1dp shorter than the bar dimension, and the icon sits on 1dp of bottom
        // padding. The image's own description is empty because the box already carries the label.
        Image(painter = painterResource(id = imageResource), contentDescription = "", colorFilter = ColorFilter.tint(color = tint),
            modifier = Modifier
                .padding(bottom = 1.dp), alignment = Alignment.Center)

    }
}

@Composable
fun ChatBottomButtons(text: String, hintText: String, onTextChange: (value: String) -> Unit, onSend: (value: String) -> Unit, onBack: () -> Unit) {
    Row(
        modifier = Modifier, horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BackButton(onBack)
        BottomDivider()
        ChatEditor(text, hintText, onTextChange, onSend)
    }
}

@Composable
fun ChatEditor(text: String, hintText: String, onTextChange: (value: String) -> Unit, onSend: (value: String) -> Unit = {}) {
    // This can be null when no software keyboard controller is available, hence the safe call when
    // hiding.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The field is controlled: it shows only text, so the caller must store what onTextChange
    // delivers and pass it back, or typing has no visible effect. Done sends the text from the
    // latest composition and hides the keyboard, but the field does not clear itself.
    TextField(
        value = text,
        onValueChange = onTextChange,
        placeholder = {
            Text(text = hintText, color = colorResource(id = R.color.black_8))
        },
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            onSend(text)
            keyboardController?.hide()
        }),
        maxLines = 5,
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        ),
    )
}
