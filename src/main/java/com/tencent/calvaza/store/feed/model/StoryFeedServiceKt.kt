/*
 * Obtains the StoryFeedService implementation from WRKotlinService; JvmName fixes the Java facade
 * class as StoryFeedServiceKt.
 */
@file:JvmName("StoryFeedServiceKt")

package com.tencent.calvaza.store.feed.model

import com.tencent.calvaza.network.WRKotlinService

fun storyFeedService(): StoryFeedService {
    return WRKotlinService.of(StoryFeedService::class.java)
}
