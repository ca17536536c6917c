/*
 * Builds a Compose Wi‑Fi settings screen driven by a WifiSettingViewModel. WifiSettingScreen gives
 * WifiSettingContent to LazyColumnWithBottomBar as list content and EmptyView as an overlay. The
 * content holds three list items: a header with the switch and the manual-add row, the
 * saved-network list, and the nearby-network list with a refresh button. Each section reads the
 * view model's loadState and isNetWorkConnect flows, so the sections show or hide together when
 * those values change. Clicks are only passed out through callbacks, and each device's signalDB
 * picks one of four icons through WifiManager.calculateSignalLevel.
 */
package com.tencent.calvaza.systemsetting.wifisetting

import android.net.wifi.WifiManager
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.view.BaseSystemItem
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightSwitch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Draws a Spacer of margin dp, then a 1dp line. Padding comes before background in the modifier
 * chain, so the divider colour fills only the inset area and leaves 20dp blank at each side. A
 * margin of 0 gives just the line.
 */
@Composable
fun AdapterDivider(margin: Int) {
    Spacer(modifier = Modifier.height(margin.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(
                start = 20.dp,
                top = 0.dp,
                end = 20.dp,
                bottom = 0.dp,
            )
            .background(colorResource(id = com.tencent.qbar.R.color.divider))
    )
}

/**
 * Shows full-width, centred, bold text. The base size 15 goes through FontSizeManager.toFontSize
 * before it becomes sp, so the size is not fixed at 15sp.
 */
@Composable
fun EmptyText(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(id = com.tencent.qbar.R.color.black),
        fontSize = FontSizeManager.toFontSize(15).sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
fun BoxScope.EmptyView(viewModel: WifiSettingViewModel) {
    val loadState = viewModel.loadState.collectAsState().value
    val netWorkConnect = viewModel.isNetWorkConnect.collectAsState().value
    // && binds tighter than ||, so Loading shows text whether or not the network is connected,
    // while Empty shows text only when connected. For example, disconnected with Empty shows
    // nothing, but disconnected with Loading shows the loading text.
    if (netWorkConnect && loadState == WifiSettingViewModel.LoadState.Empty 
        || loadState == WifiSettingViewModel.LoadState.Loading) {
        Box(
            Modifier.align(Alignment.Center),
            contentAlignment = Alignment.TopStart
        ) {
            // Only Empty and Loading reach this point, so the first string is for an empty result
            // and the second is for loading.
            EmptyText(
                text = if (loadState == WifiSettingViewModel.LoadState.Empty) "附近暂无无线局域网"
                else "正在加载无线局域网列表…"
            )
        }
    }
}

/**
 * Builds a section heading at text size 16. The top padding is 22dp and the bottom is 9dp, so the
 * heading sits closer to the rows below it. rightButton fills the right slot and receives the
 * row's pressed flag.
 */
@Composable
fun TitleItem(title: String, rightButton: (@Composable BoxScope.(isPressed: Boolean) -> Unit)) {
    BaseSystemItem(
        mainText = title,
        mainTextSize = 16,
        subTitle = "",
        padding = {
            it.padding(
                start = 20.dp,
                top = 22.dp,
                end = 20.dp,
                bottom = 9.dp,
            )
        },
        rightContent = rightButton
    )
}

@Composable
fun WifiItem(wifi: WifiDevice, onWifiItemClick: (WifiDevice) -> Unit) {
    // The subtitle is blank for a network that is neither connected nor saved (wifiConfiguration
    // is null). Otherwise it shows securityString. The lock icon on the right appears only when
    // securityMode is not blank.
    val isConnected = wifi.isConnected
    // A plain row (no divider, no arrow): the signal icon on the left, the lock on the right.
    BaseSystemItem(
        mainText = wifi.name,
        subTitle = if (!isConnected && wifi.wifiConfiguration == null) "" else wifi.securityString,
        onClick = { onWifiItemClick(wifi) },
        padding = {
            it.padding(
                start = 20.dp,
                top = 12.dp,
                end = 28.dp,
                bottom = 12.dp,
            )
        },
        leftContent = { isPressed ->
            val status = wifi.signalDB.toSignalLevel()
            Image(
                painter = painterResource(
                    id = getWifiDrawableRes(
                        isConnected = isConnected,
                        isPressed = isPressed,
                        signalLevel = status
                    )
                ),
                contentDescription = "wifi",
                modifier = Modifier.padding(end = 16.dp)
            )
        },
        rightContent = {
            if (wifi.securityMode.isNotBlank())
                Image(
                    painter = painterResource(id = R.drawable.icon_preference_wifi_password),
                    contentDescription = "lock"
                )
        }
    )
}

@Composable
fun WifiList(
    title: String,
    viewModel: WifiSettingViewModel,
    rightButton: (@Composable BoxScope.(isPressed: Boolean) -> Unit)? = null,
    listFlow: MutableStateFlow<List<WifiDevice>>,
    onWifiItemClick: (WifiDevice) -> Unit,
    showDivider: Boolean
) {
    // The list, load state and connection are all read as state, so a change to any of them
    // recomposes this section.
    val collectAsState = listFlow.collectAsState()
    val loadState = viewModel.loadState.collectAsState().value
    val connect = viewModel.isNetWorkConnect.collectAsState()
    // This is the same gate as the header's add row: the section appears only when connected and
    // loadState is Finish or Refresh.
    if (connect.value && (loadState == WifiSettingViewModel.LoadState.Finish 
            || loadState == WifiSettingViewModel.LoadState.Refresh)) {
        // A null rightButton becomes an empty lambda because TitleItem requires a right slot.
        TitleItem(title = title, rightButton = rightButton ?: { })
        // During Refresh, only a section with a rightButton (the nearby list here) swaps its rows
        // for the loading text. The saved list has no button, so it keeps showing its rows while a
        // refresh runs.
        if (loadState == WifiSettingViewModel.LoadState.Refresh && rightButton != null) {
            EmptyText(text = "正在加载无线局域网列表…")
        } else {
            // All devices are composed in a plain loop inside one LazyColumn item, so the rows of
            // a section are not created lazily one by one.
            for (it in collectAsState.value) {
                WifiItem(wifi = it, onWifiItemClick = onWifiItemClick)
            }
            // The trailing divider is skipped in the Refresh loading branch above.
            if (showDivider)
                AdapterDivider(20)
        }
    }
}

@Composable
fun WifiSettingHeader(
    viewModel: WifiSettingViewModel,
    switchClick: () -> Unit,
    addClick: () -> Unit
) {
    // The switch is enabled by clickEnable, and its checked state mirrors isNetWorkConnect rather
    // than any local toggle. A tap only calls switchClick, and the view model's flows must change
    // before the switch moves.
    val clickEnable = viewModel.clickEnable.collectAsState()
    val netWorkConnect = viewModel.isNetWorkConnect.collectAsState()
    val loadState = viewModel.loadState.collectAsState().value
    SystemItemWithRightSwitch(
        mainText = "开启无线局域网",
        subTitle = "",
        enabled = clickEnable.value,
        isChecked = netWorkConnect.value,
        onClick = switchClick,
        padding = {
            it.padding(
                start = 20.dp,
                top = 17.dp,
                end = 20.dp,
                bottom = 17.dp,
            )
        }
    )
    // The manual-add row and its divider appear under the same condition as the lists, so they
    // show and hide together.
    if (netWorkConnect.value && (loadState == WifiSettingViewModel.LoadState.Finish
            || loadState == WifiSettingViewModel.LoadState.Refresh)) {
        Spacer(modifier = Modifier.height(14.dp))
        SystemItemWithRightArrow(
            mainText = "手动添加网络",
            subTitle = "",
            // The divider under this row is the AdapterDivider below.
            showDivider = false,
            padding = {
                it.padding(
                    start = 20.dp,
                    top = 15.dp,
                    end = 20.dp,
                    bottom = 18.dp,
                )
            },
            onClick = addClick
        )
        AdapterDivider(26)
    }
}

/**
 * This is a LazyListScope extension rather than a composable, so it only adds the three items in
 * fixed order: header, saved list, nearby list.
 */
fun LazyListScope.WifiSettingContent(
    viewModel: WifiSettingViewModel,
    switchClick: () -> Unit,
    addClick: () -> Unit,
    onBondWifiItemClick: (WifiDevice) -> Unit,
    onNearWifiItemClick: (WifiDevice) -> Unit,
    onRefresh: () -> Unit
) {
    item {
        WifiSettingHeader(viewModel = viewModel, switchClick = switchClick, addClick = addClick)
    }
    item {
        WifiList(
            title = "已保存的无线局域网",
            viewModel = viewModel,
            onWifiItemClick = onBondWifiItemClick,
            listFlow = viewModel.bondList,
            showDivider = true
        )
    }
    item {
        WifiList(
            title = "附近的无线局域网",
            viewModel = viewModel,
            rightButton = {
                val mutableInteractionSource = remember { MutableInteractionSource() }
                val isPressed = mutableInteractionSource.collectIsPressedAsStateForElink().value
                Image(
                    painter = painterResource(
                        if (isPressed) R.drawable.icon_lecture_switch_select
                        else R.drawable.icon_lecture_switch
                    ),
                    modifier = Modifier.clickable(
                        interactionSource = mutableInteractionSource,
                        indication = null
                    ) {
                        onRefresh()
                    },
                    contentDescription = "刷新"
                )
            },
            onWifiItemClick = onNearWifiItemClick,
            listFlow = viewModel.nearList,
            showDivider = false
        )
    }
}

/**
 * Wires the screen callbacks into the content and overlay. onClickBack defaults to a no-op.
 */
@Composable
fun WifiSettingScreen(
    viewModel: WifiSettingViewModel,
    onSwitchOpenClick: () -> Unit,
    onClickAddOtherNetWork: () -> Unit,
    onClickBack: () -> Unit = { },
    onClickBondNetworkWIfi: (WifiDevice) -> Unit,
    onClickNearNetworkWIfi: (WifiDevice) -> Unit,
    onClickRefresh: () -> Unit
) {
    LazyColumnWithBottomBar(
        title = "无线局域网",
        onBack = onClickBack,
        overlayView = {
            EmptyView(viewModel = viewModel)
        },
        content = {
            WifiSettingContent(
                viewModel = viewModel,
                switchClick = onSwitchOpenClick,
                addClick = onClickAddOtherNetWork,
                onBondWifiItemClick = onClickBondNetworkWIfi,
                onNearWifiItemClick = onClickNearNetworkWIfi,
                onRefresh = onClickRefresh
            )
        }
    )
}

// Maps an RSSI value to one of four signal levels (0..3)
private fun Int.toSignalLevel(): Int {
    // With 4 levels, calculateSignalLevel returns 0 to 3, matching the @IntRange on
    // getWifiDrawableRes. A stronger (less negative) RSSI gives a higher level.
    return WifiManager.calculateSignalLevel(this, 4)
}

@DrawableRes
private fun getWifiDrawableRes(
    isConnected: Boolean,
    isPressed: Boolean,
    @IntRange(from = 0, to = 3) signalLevel: Int
): Int {
    // A connected or pressed row uses the selected drawable for its level. The else branch covers
    // level 3 and any value outside 0..2, so it falls back to the full-signal icon. For example,
    // level 1 while pressed gives the selected weak icon.
    return when (signalLevel) {
        0 ->
            if (isConnected || isPressed)
                R.drawable.ic_icon_preference_wifi_selected_none
            else R.drawable.ic_icon_preference_wifi_none
        1 ->
            if (isConnected || isPressed)
                R.drawable.ic_icon_preference_wifi_selected_weak
            else R.drawable.ic_icon_preference_wifi_weak
        2 ->
            if (isConnected || isPressed)
                R.drawable.ic_icon_preference_wifi_selected_strong
            else R.drawable.ic_icon_preference_wifi_strong
        else ->
            if (isConnected || isPressed)
                R.drawable.ic_icon_preference_wifi_selected_full
            else R.drawable.ic_icon_preference_wifi_full
    }
}
