/*
 * Renders a Compose storage-cleanup screen: a header showing used versus total storage with a
 * progress bar, then four rows for images, 公众号, books unread for 30 days and all books. Each row
 * reads its size and clearing flag from ClearCacheViewModel StateFlows and recomposes when they
 * emit. The rows do no clearing themselves: a click hands the current size and the row title to a
 * callback that the caller of ClearCacheScreen supplies. A size of -1 means the size is still
 * being calculated, and the button stays disabled until a positive size arrives and no clear is
 * running.
 */
package com.tencent.calvaza.systemsetting.equipment.clearcache

import android.text.format.Formatter
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.qbar.R
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.RectProgressBar
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.me.eink.EinkSettingFragment
import com.tencent.calvaza.systemsetting.view.BaseSystemItem

import kotlinx.coroutines.flow.StateFlow

/**
 * Last row on the screen and the only one that leaves showDivider at its default of false. The
 * title it passes to the callback matches the title it shows.
 */
@Composable
private fun AllClearItem(model: ClearCacheViewModel,
                 onBookAllCacheClick: (size: Long, title: CharSequence) -> Unit){
    // Keeps the button disabled while the view model reports that an all-books clear is running.
    val bookAllCacheClearing by model.bookAllCacheClearing.collectAsState()
    // The click lambda reads bookAllCacheSize.value when it fires, so the callback gets the latest
    // emitted size rather than the value from the last composition.
    ClearCacheItem(
        cacheSize = model.bookAllCacheSize,
        titleText = "全部书籍",
        rightText = "清理",
        clearing = bookAllCacheClearing,
        onClick = {
            onBookAllCacheClick(model.bookAllCacheSize.value, "全部书籍") }
    )
}

/**
 * Shared row for every cache category. The enable rule cacheSizeValue > 0 && !clearing turns the
 * button off for both the -1 sentinel and an empty cache. For example, a size of 0 shows its
 * readable size but gives a disabled button, and -1 shows "正在计算..." with a disabled button.
 */
@Composable
fun ClearCacheItem(cacheSize: StateFlow<Long>, titleText: String, rightText: String,
                   showDivider: Boolean = false,  clearing: Boolean = false,
                   onClick: () -> Unit) {
    // Collecting inside the row means only this row recomposes when its size changes.
    val cacheSizeValue = cacheSize.collectAsState().value
    BaseSystemItem(title = titleText,
        showDivider = showDivider,
        value =
        if(cacheSizeValue == -1L) AnnotatedString("正在计算...")
        else {
            EinkSettingFragment.parseStrToDinAnnoString(
                Storages.getReadableSize(cacheSizeValue),false)
        },
        rightContent = {
            RightButton(enable =cacheSizeValue > 0 && !clearing ,
                    text = rightText, onClick = onClick)
        }
    )

 }

/**
 * Lays out the header and the four rows in a fixed order: storage state, images, 公众号, 30 days,
 * then all books. Each callback is tied to one row, and the screen keeps no state of its own.
 */
@Composable
fun ClearCacheScreen(viewModel: ClearCacheViewModel,
                     onClearMPArticleCache: (size: Long, title: CharSequence) -> Unit,
                     onClear30DaysCache: (size: Long, title: CharSequence) -> Unit,
                     onClearBookCache: (size: Long, title: CharSequence) -> Unit,
                    onClearImageCache: (size: Long, title: CharSequence) -> Unit,
                     onBackClick: () -> Unit) {
    LazyColumnWithBottomBar(
        title = "清理缓存", onBack = onBackClick,
        content = {
        item {
            FlashStateItem(usableSpace = viewModel.usableSpace,
                totalSpace = viewModel.totalSpace)}
        item {
            PicClearItem(viewModel,onClearImageCache)
        }
        item {
            MpClearItem(viewModel, onClearMPArticleCache)
        }
        item {
            DaysClearItem(viewModel, onClear30DaysCache)
        }
        item {
            AllClearItem(viewModel, onClearBookCache)
        }
    })
}




/**
 * Same pattern as the other rows. It uses the 30-day size and clearing flows and draws a divider.
 */
@Composable
private fun DaysClearItem(model: ClearCacheViewModel,
                onBook30DaysCacheClick: (size: Long, title: CharSequence) -> Unit){
    val book30DaysCacheClearing by model.book30DaysCacheClearing.collectAsState()
    ClearCacheItem(
        cacheSize = model.book30DaysCacheSize,
        titleText = "30天未读书籍",
        rightText = "清理",
        showDivider = true,
        clearing = book30DaysCacheClearing,
        onClick = {
            onBook30DaysCacheClick(model.book30DaysCacheSize.value, "30天未读书籍") }
    )
}



/**
 * Used space is computed as total - usable from the two flows. For example, total 32 GiB and
 * usable 12 GiB give a used value of 20 GiB in both the label and the bar.
 */
@Composable
private fun FlashStateItem(usableSpace: StateFlow<Long>, totalSpace:StateFlow<Long>) {
    // The view is only used for its context, which Formatter needs to format sizes for the locale.
    val view = LocalView.current
    Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp,
                                            top = 17.dp, end = 20.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        val total by totalSpace.collectAsState()
        val usable by usableSpace.collectAsState()
        Row(modifier= Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            Text("微信读书墨水屏", color = colorResource(R.color.black),
                fontSize = FontSizeManager.toFontSize(17).sp, fontWeight = FontWeight.Bold)
            // The used value goes through formatFileSize and the total through
            // formatShortFileSize, so the two can show different precision. Spaces are stripped
            // from both, so "20 GB" becomes "20GB".
            Text(EinkSettingFragment.parseStrToDinAnnoString(
                "已用 ${Formatter.formatFileSize(view.context, total - usable)
                    .replace(" ","")} / ${
                    Formatter.formatShortFileSize(view.context, total)
                        .replace(" " ,"")}", false),
                color = colorResource(R.color.black), modifier = Modifier
                    .align(Alignment.CenterVertically),
                fontSize = FontSizeManager.toFontSize(13).sp)
        }
        // Progress and max are divided by the same 1024, which keeps their ratio, and integer
        // division drops any remainder. A 32 GiB total gives a max of 33554432.
        Spacer(Modifier.height(13.dp))
        // sizes are scaled down to KiB so they fit in an Int
        RectProgressBar(modifier = Modifier.fillMaxWidth().height(48.dp),
            radius=13.dp,
            progress =((total - usable)/1024L).toInt(),
            max =(total/1024L).toInt() )
    }

}

@Composable
private fun MpClearItem(model: ClearCacheViewModel,
                onMpCacheClick: (size: Long, title: CharSequence) -> Unit){
    val mpCacheClearing by model.mpCacheClearing.collectAsState()
    ClearCacheItem(
        cacheSize = model.mpCacheSize,
        titleText = "公众号",
        rightText = "清理",
        showDivider = true,
        clearing = mpCacheClearing,
        onClick = {
            onMpCacheClick(model.mpCacheSize.value, "公众号") }
    )
}
/**
 * Draws a pill-shaped outlined button that inverts its colors by hand while pressed: black fill
 * with white text instead of white fill with black text. When disabled it is drawn at half alpha
 * on a white background. Elevation is zero in every state, so only the border shows the button's
 * outline.
 */
@Composable
private fun RightButton(enable: Boolean,text:String, onClick: () -> Unit) {
    // remember keeps one interaction source across recompositions. A new source on each pass would
    // lose the press state that drives the colors.
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state read here is used twice below, for both the background and the text color.
    val isPressed = interactionSource.collectIsPressedAsStateForElink()
    val color = if (isPressed.value) Color.Black else Color.White
    val textColor = if (isPressed.value) Color.White  else Color.Black
    Button(
        onClick =onClick,
        modifier = Modifier
            .height(32.dp)
            .then(if(!enable) Modifier.alpha(0.5f) else Modifier),
        enabled= enable,
        interactionSource = interactionSource,
        elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke( width = 1.dp, color = Color.Black),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = color,
            disabledBackgroundColor = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 17.dp, vertical = 0.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Image cache row. It uses imgCacheSize and imgCacheClearing and passes "图片" as the title.
 */
@Composable
private fun PicClearItem(model: ClearCacheViewModel,
                         onPicCacheClick: (size: Long, title: CharSequence) -> Unit){
    val imgCacheClearing by model.imgCacheClearing.collectAsState()
    ClearCacheItem(
        cacheSize = model.imgCacheSize,
        titleText = "图片",
        rightText = "清理",
        showDivider = true,
        clearing = imgCacheClearing,
        onClick = {
            onPicCacheClick(model.imgCacheSize.value, "图片") }
    )
}
