package com.tencent.calvaza.me.appupdatesetting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.eink.R

/**
 * Extension on LazyListScope, so it only works inside a lazy list's content block. It adds the
 * logo as one item.
 */
fun LazyListScope.AppVersionUpdateLogo() {
    item {
        Image(
            painter = painterResource(R.drawable.icon_general_calvaza_symbol),
            contentDescription = "logo",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        )
    }
}
