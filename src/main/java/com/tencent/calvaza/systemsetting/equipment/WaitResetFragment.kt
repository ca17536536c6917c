package com.tencent.calvaza.systemsetting.equipment

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import moai.core.watcher.Watchers

/**
 * Shows a centred wait message while a factory reset is requested, and hides the top status bar
 * for as long as the fragment exists.
 */
class WaitResetFragment : ComposeFragment() {
    @Composable
    override fun PageContent() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 56.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The base size of 15 is scaled by the current LocalFontSize setting, then converted
            // to sp.
            val fontSize = FontSizeManager.toFontSize(15, LocalFontSize.current).sp
            Text(
                text = "设备即将重启，请稍后…",
                color = Color.Black,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    override fun onCreateView(): View? {
        val view = super.onCreateView()
        // The bar is hidden here and shown again in onDestroy, so the two calls stay paired.
        Watchers.of(TopStatusShowWatcher::class.java).showTopStatus(false)
        // The 500 ms delay lets the wait text appear first, and it is scheduled only when a view
        // exists.
        view?.postDelayed({
            if (!SFB.systemHelper.doFactoryReset()) {
                Toasts.s("恢复出厂设置失败")
                // After a failure, the toast shows for 1000 ms before back navigation closes the
                // fragment.
                view.postDelayed({ super.onBackPressed() }, 1000L)
            }
        }, 500L)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.of(TopStatusShowWatcher::class.java).showTopStatus(true)
    }
}
