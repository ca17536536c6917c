package com.tencent.calvaza

/**
 * Resolves ArticleService through WRKotlinService.of and exposes it only as its interface.
 */
internal object ArticleServiceProvider : () -> com.tencent.calvaza.articleservice.model.ArticleServiceInterface {
    override fun invoke(): com.tencent.calvaza.articleservice.model.ArticleServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.articleservice.model.ArticleService::class.java)
}
