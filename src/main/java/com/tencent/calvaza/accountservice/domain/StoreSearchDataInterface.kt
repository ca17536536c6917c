/*
 * Contract for search hint data; text is read-only and is taken from texts.
 */
package com.tencent.calvaza.accountservice.domain

interface StoreSearchDataInterface {
    var type: Int
    var texts: List<String>
    val text: String
    var subType: Int
}
