package com.tencent.calvaza

/**
 * The implementation comes from store.feed, not the storyfeedservice package of its interface.
 */
internal object StoryFeedServiceProvider : () -> com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface {
    override fun invoke(): com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.store.feed.model.StoryFeedService::class.java)
}
