package com.tencent.calvaza.chat.domain

/**
 * The server's answer to an image upload (ChatService.uploadImage): the address the uploaded
 * image is now served from. Null when the server sent none.
 */
class UploadImageResult {
    var url: String? = null
}
