/*
 * Top-level shortcut that fetches the BookDetailService through WRKotlinService.of.
 */
package com.tencent.calvaza.bookdetailservice.model

import com.tencent.calvaza.network.WRKotlinService

fun bookDetailService() :BookDetailService = WRKotlinService.of(BookDetailService::class.java)
