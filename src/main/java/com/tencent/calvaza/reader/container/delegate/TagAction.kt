/*
 * Link, mail, anchor, image and media callbacks from page content; each defaults to doing nothing,
 * and the chapter lookups return empty arrays unless overridden.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.reader.feature.Slider

interface TagAction {
    fun getAllUrl(chapterUid: Int): IntArray {return intArrayOf()}
    fun getAllEmail(chapterUid: Int): IntArray {return intArrayOf()}
    fun gotoMail(mailAddress: String) {}
    fun gotoUrl(url: String) {}
    fun showImage(photoInfo: List<Slider.PhotoInfo>?) {}
    fun clickAnchor(href: String) {}
    fun clickLink(url: String) {}
    fun playVideo(href: String) {}
    fun playAudio(href: String) {}
}
