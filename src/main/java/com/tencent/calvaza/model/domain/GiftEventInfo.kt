/*
 * Holds two counts whose names match the string values of the Source enum.
 */
package com.tencent.calvaza.model.domain

class GiftEventInfo {

    var myzy = 0

    var myzy_pay = 0

    enum class Source(val value: String) {
        MYZY("myzy"),
        MYZY_PAY("myzy_pay")

    }

}
