/*
 * Holds names of image upload kinds; AVATAR is the only one defined.
 */
package com.tencent.calvaza.chat.model

object UploadImageType {

    //上传头像
    const val AVATAR = "avatar"
}
