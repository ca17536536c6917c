/*
 * Holds one playable URL together with its pixel width and height.
 */
package com.tencent.calvaza.model.customize

class UrlInfo {
    var width = 0
    var height = 0
    var url = ""
}
