/*
 * Returns the ArticleService instance that WRKotlinService provides.
 */
package com.tencent.calvaza.articleservice.model

import com.tencent.calvaza.network.WRKotlinService

fun articleService() = WRKotlinService.of<ArticleService>()
