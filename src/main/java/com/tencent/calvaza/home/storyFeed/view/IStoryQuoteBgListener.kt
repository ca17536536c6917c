/*
 * Callback that receives the color computed for an image string.
 */
package com.tencent.calvaza.home.storyFeed.view

interface IStoryQuoteBgListener {
    fun notifyColorCalculated(image: String, color: Int)
}
