package com.tencent.calvaza.home.storyFeed.domain

/**
 * One page of an article as the article page's script reports it (a JSON array of pages):
 * its height in dp.
 */
class MpPage {
    var height: Int = 0
}
