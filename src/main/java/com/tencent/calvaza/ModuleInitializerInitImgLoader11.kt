/*
 * Ignores its Int argument and returns the Boolean value that Features holds for
 * FeatureBitmapFilter.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.imgloader.FeatureBitmapFilter
import moai.feature.Features

internal object ModuleInitializerInitImgLoader11 : (Int) -> Boolean {
    override fun invoke(from: Int): Boolean {
        return Features.get<Boolean>(FeatureBitmapFilter::class.java)
    }
}
