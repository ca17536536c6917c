/*
 * An identity function: the RequestOptions passed in are returned unchanged, with nothing added.
 */
package com.tencent.calvaza

import com.bumptech.glide.request.RequestOptions

internal object ModuleInitializerInitImgLoader4 : (RequestOptions) -> RequestOptions {
    override fun invoke(requestOptions : RequestOptions) : RequestOptions {
        return requestOptions
    }
}
