/*
 * Describes one page image by its size, URL and page number, and prints it as number and URL.
 */
package com.tencent.calvaza.comic.domain

/**
 * 网络传输格式
 */
class ComicImage {

    var width: Int = 0
    var height: Int = 0
    var url: String = ""
    var pageNumber = 0

    override fun toString(): String {
        return pageNumber.toString() + " " + url
    }
}
