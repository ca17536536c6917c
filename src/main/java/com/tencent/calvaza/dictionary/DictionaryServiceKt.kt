/*
 * Fetches the DictionaryService instance that WRKotlinService.of supplies.
 */
package com.tencent.calvaza.dictionary

import com.tencent.calvaza.network.WRKotlinService

fun dictionaryService(): DictionaryService {

    return WRKotlinService.of(DictionaryService::class.java)
}
