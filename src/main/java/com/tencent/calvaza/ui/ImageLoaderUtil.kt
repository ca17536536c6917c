/*
 * Loads a user's avatar as a Bitmap request; JvmOverloads gives Java callers a form without size.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Bitmap
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.model.domain.User

@JvmOverloads
fun WRImgLoader.getAvatar(
        context: Context,
        user: User?,
        size: Covers.Size = Covers.Size.Avatar): WRGlideRequest<Bitmap> {
    // A null user goes to the String overload with no interceptor attached.
    if (user == null) {
        return this.getAvatar(context, null as String?, size)
    }
    return this
            .getAvatar(context, user.avatar, size)
            .responseInterceptor {
                // When the X-Errno header equals that value, UIModule.loadUserAvatar is invoked
                // for this user and the interceptor returns false; any other response returns
                // true.
                if (it.header("X-Errno") == "-6101") {
                    UIModule.loadUserAvatar.invoke(user)
                    false
                } else {
                    true
                }
            }
}
