/*
 * Obtains a HotTopicService instance through WRKotlinService.of.
 */
package com.tencent.calvaza.hottopicservice.model

import com.tencent.calvaza.network.WRKotlinService

fun hotTopicService(): HotTopicService {
    return WRKotlinService.of(HotTopicService::class.java)
}
