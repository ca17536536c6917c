package com.tencent.calvaza.officialarticleservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Each call asks WRKotlinService for the instance; nothing is cached here.
 */
fun officialArticleService(): OfficialArticleService = WRKotlinService.of(OfficialArticleService::class.java)
