/*
 * Holds one paid-article entry: paid flag, fee, content and URL.
 */
package com.tencent.calvaza.mplistservice.domain

class MpPaidInfo {

    var isPaid = false

    var fee = 0

    var content: String = ""

    var url: String = ""
}
