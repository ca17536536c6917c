/*
 * One video URL together with its pixel width and height.
 */
package com.tencent.calvaza.model.customizeDomain

class UrlInfo {
    var width: Int = 0
    var height: Int = 0
    var url: String = ""
}
