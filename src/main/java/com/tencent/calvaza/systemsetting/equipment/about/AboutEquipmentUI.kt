/*
 * Builds a Compose screen that shows device information rows between a top title bar and a bottom
 * bar with a back button. AboutEquipmentScreen wraps its layout in ScreenSizeProvider and
 * FontSizeProvider, then lists four fixed titles (device name, processor, memory, MAC address),
 * each rendered through SystemInfoItem. Going back is only handled by the caller's onBack
 * callback.
 */
package com.tencent.calvaza.systemsetting.equipment.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.compose.BackButton
import com.tencent.calvaza.compose.BottomBarWithPager
import com.tencent.calvaza.compose.FontSizeProvider
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.ScreenSizeProvider
import com.tencent.calvaza.compose.TopBarText
import com.tencent.calvaza.fontsize.FontSizeManager

/**
 * Holds no state of its own; every value shown is a literal, and onBack is only called when the
 * bottom bar's back button is clicked.
 */
@Composable
fun AboutEquipmentScreen(onBack: () -> Unit) {
    ScreenSizeProvider {
        FontSizeProvider {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TopBarText(text = "关于本机")
                Spacer(modifier = Modifier.height(10.dp))
                // weight(1f) gives the list whatever height is left after the title, the 10dp
                // spacer and the bottom bar are measured, so the bottom bar stays at the bottom
                // and the list scrolls instead of pushing it off screen.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Color.White)
                ) {
                    // Each item pairs a fixed title with its info text.
                    item {
                        SystemInfoItem(
                            titleText = "设备名称",
                            infoText = ""
                        )
                    }
                    item {
                        SystemInfoItem(
                            titleText = "处理器",
                            infoText = ""
                        )
                    }
                    item {
                        SystemInfoItem(
                            titleText = "内存",
                            infoText = ""
                        )
                    }
                    item {
                        SystemInfoItem(
                            titleText = "Mac 地址",
                            infoText = ""
                        )
                    }
                }
                // The first four arguments are passed by position as false, false and two empty
                // lambdas; only leftContent is given real content, a back button that forwards to
                // onBack.
                BottomBarWithPager(
                    false,
                    false,
                    {},
                    {},
                    leftContent = {
                        BackButton(onClick = { onBack.invoke() })
                    },
                )
            }
        }
    }
}

@Composable
fun SystemInfoItem(
    titleText: String,
    infoText: String,
) {
    // A blank or whitespace-only infoText emits nothing at all, not even an empty row or its 88dp
    // minimum height.
    if (infoText.isNotBlank()) {
        // The 88dp minimum includes the 16dp top and bottom padding, leaving at least 56dp for the
        // text. SpaceBetween places the title at the left edge and the info at the right edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .defaultMinSize(minHeight = 88.dp)
                .background(Color.Transparent)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The Row's Top alignment is overridden per Text, so both texts sit vertically centred
            // in the row. Size is computed from base 17 and LocalFontSize.current as an Int.
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                fontSize = FontSizeManager.toFontSize(17, LocalFontSize.current.toInt()).sp,
                text = titleText,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            // Same sizing scheme with base 15, so the value text differs in size from the title
            // and is not bold.
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                fontSize = FontSizeManager.toFontSize(15, LocalFontSize.current.toInt()).sp,
                text = infoText,
                color = Color.Black
            )
        }
    }
}
