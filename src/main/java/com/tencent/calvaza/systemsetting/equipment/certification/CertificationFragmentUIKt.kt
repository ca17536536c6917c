/*
 * Draws the certification page as a titled lazy column with a bottom bar, holding one network
 * image whose address comes from the FeatureCertificationUrl feature value.
 */
package com.tencent.calvaza.systemsetting.equipment.certification

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.feature.FeatureCertificationUrl
import moai.feature.Features

@Composable
fun CertificationFragmentScreen(onBack: () -> Unit) {
    LazyColumnWithBottomBar(
        title = "认证信息",
        onBack = onBack
    ) {
        item {
            // FillWidth stretches the image to the full width and lets its height follow the
            // image's aspect ratio.
            NetworkImage(
                Features.get<String>(FeatureCertificationUrl::class.java),
                Modifier.fillMaxWidth(),
                Int.MAX_VALUE,
                ContentScale.FillWidth,
            )
        }
    }
}
