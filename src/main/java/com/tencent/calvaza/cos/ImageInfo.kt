/*
 * Holds an image's source URI, URL and size; width and height stay -1 until set.
 */
package com.tencent.calvaza.cos

class ImageInfo {
    var oriUri: String = ""
    var url: String = ""
    var width: Int = -1
    var height: Int = -1

    override fun toString(): String {
        return "ImageInfo = {oriUri:$oriUri, url:$url, width:$width, height:$height}"
    }
}
