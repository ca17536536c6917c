/*
 * Shows a scrollable list of system time zones and lets the user pick one. The list is built once
 * per fragment: each available ID becomes a DisplayTimeZone, unusable entries are dropped, entries
 * with the same display name are collapsed, and the rest are sorted by raw offset.
 * currentTimeZoneFlow holds the selected entry; PageContent collects it to choose the first
 * visible row, and each ItemView compares against it to draw a checkmark. Tapping a row logs the
 * event, asks SFB.timeHelper to switch the system zone by ID, updates the flow, and refreshes date
 * and clock watchers shortly afterwards.
 */
package com.tencent.calvaza.systemsetting.system.time

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.LocalScreenSize
import com.tencent.calvaza.compose.ScreenType
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.util.DateUtil

import java.util.SimpleTimeZone
import java.util.TimeZone

import kotlinx.coroutines.flow.MutableStateFlow

import moai.core.watcher.Watchers

class TimeZoneSelectFragment: ComposeFragment(){

    /**
     * distinctBy keeps the first zone in ID order for each display name, and the stable sort keeps
     * that order among zones with equal raw offsets.
     */
    private val timeZones = TimeZone.getAvailableIDs().map { DisplayTimeZone(TimeZone.getTimeZone(it)) }.filter { it.valid }.distinctBy { it.displayName }.sortedBy { it.rawOffset }

    /**
     * Selection is compared by displayName everywhere, so this entry marks a row only if some list
     * entry has the same display name.
     */
    val currentTimeZoneFlow = MutableStateFlow(DisplayTimeZone(SimpleTimeZone.getDefault()))

    /**
     * Wraps one TimeZone and works out its label once at construction; the label is the localized
     * name and the offset text joined by a full-width comma.
     */
    class DisplayTimeZone(private val timeZone: TimeZone){
        val id: String
        val name: String?
        val offset: String?
        val displayName: String
        init {
            id = timeZone.id
            name = timeZone.displayName
            // With a blank id the display name falls back to the offset text
            timeZone.id = ""
            offset = timeZone.displayName
            // The real ID is captured before the swap, so the stored id is correct even though the
            // wrapped object is changed in between; restoring it keeps the object's own ID intact
            // afterwards.
            timeZone.id = id
            displayName = "$name，$offset"
        }

        val rawOffset get() = timeZone.rawOffset

        // Zones whose name equals the offset text are rejected, so only zones with a proper
        // localized name are listed.
        val valid get() = !name.isNullOrBlank() && !offset.isNullOrBlank() && id.isNotBlank() && name != offset
    }


    companion object{
        /**
         * Builds the same label as DisplayTimeZone by briefly blanking the argument's ID, so the
         * passed object is changed in place until this returns.
         */
        internal fun formatDisplayName(timeZone: TimeZone): String{
            val id = timeZone.id
            val name = timeZone.displayName
            timeZone.id = ""
            val offset = timeZone.displayName
            timeZone.id = id
            return "$name，$offset"
        }
    }

    @Composable
    fun ItemView(
        displayTimeZone: DisplayTimeZone,
        currentTimeZone: DisplayTimeZone,
    ){
        val screenSize = LocalScreenSize.current
        val isLargeScreen = screenSize.type == ScreenType.Large
        // Matching by displayName rather than id fits the list, which is already unique by
        // displayName.
        val isSelected = currentTimeZone.displayName == displayTimeZone.displayName
        val interactionSource = remember { MutableInteractionSource() }
        val pressedStatus = interactionSource.collectIsPressedAsStateForElink()
        // With indication disabled, this colour inversion is the only press feedback the row
        // shows.
        val backgroundColor = if (pressedStatus.value) Color.Black else Color.Transparent
        val textColor = if (pressedStatus.value) Color.White else Color.Black
        Box(
            contentAlignment = Alignment.CenterStart,
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .clickable(interactionSource = interactionSource, indication = null){
                    KVLog.EInkLauncher.Me_Preference_Date_and_Time_Change.report()
                    SFB.timeHelper.changeSystemTimeZone(displayTimeZone.id)
                    // Updating the flow right away moves the checkmark without waiting for the
                    // delayed refresh below.
                    currentTimeZoneFlow.value = displayTimeZone

                    // The date cache and clock watchers are refreshed 100 ms later; if
                    // baseRootView is null, this refresh is skipped entirely.
                    baseRootView?.postDelayed({
                        DateUtil.dateChanged()
                        Watchers.of(TimeRefreshWatcher::class.java).refreshTime()
                    }, 100);
                }
                .padding(horizontal = if(isLargeScreen) 32.dp else 20.dp)
                .height(if(isLargeScreen) 72.dp else 56.dp)
        ){
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth()
            ){
                Text(
                    text = displayTimeZone.displayName,
                    color = textColor,
                    fontSize = FontSizeManager.toFontSize(16).sp,
                    fontWeight = FontWeight.Bold
                )
                if (isSelected){
                    // The weighted spacer takes the leftover width, pushing the checkmark to the
                    // right edge.
                    Spacer(modifier = Modifier.weight(1f))

                    Image(
                        painter = painterResource(R.drawable.icon_general_checkmark),
                        colorFilter = ColorFilter.tint(color = textColor),
                        contentDescription = "选中"
                    )
                }
            }
        }
    }

    @Composable
    override fun PageContent() {
        val currentTimeZone by currentTimeZoneFlow.collectAsState()
        LazyColumnWithBottomBar(
            title = "时区",
            onBack = { popBackStack() },
            state = {
                rememberLazyListState(
                    initialFirstVisibleItemIndex = timeZones.indexOfFirst { it.displayName == currentTimeZone.displayName }
                )
            }
        ){
            items(timeZones.size) {
                ItemView(timeZones[it], currentTimeZone)
            }
        }
    }
}
