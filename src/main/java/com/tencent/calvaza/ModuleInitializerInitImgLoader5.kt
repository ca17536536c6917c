/*
 * Passes an image URL through the FeatureHttpsPicture feature's replaceCover and returns whatever
 * string that yields.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.FeatureHttpsPicture
import moai.feature.Features

internal object ModuleInitializerInitImgLoader5 : (String) -> String {
    override fun invoke(url : String) : String {
        return Features.of(FeatureHttpsPicture::class.java).replaceCover(url)
    }
}
