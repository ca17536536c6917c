/*
 * Nullable holder for a fund amount and two obtained flags.
 */
package com.tencent.calvaza.book.kol.model

class FundResult {
    var money: Int? = null
    var isFundObtained: Boolean? = null
    var isH5FundObtained: Boolean? = null
}
