/*
 * Holds a list of FontItem entries, which stays null until assigned.
 */
package com.tencent.calvaza.font

import com.tencent.calvaza.kvDomain.generate.FontItem

class FontListRes {
    var items: List<FontItem>? = null
}
