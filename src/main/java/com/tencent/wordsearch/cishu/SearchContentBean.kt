/*
 * Mutable holder for one dictionary document's fields, all nullable and null by default;
 * ParseXmlUtil fills only docXml, docSource and docProvider.
 */
package com.tencent.wordsearch.cishu

class SearchContentBean {
    var docXml: String? = null
    var docSource: String? = null
    var docProvider: String? = null
    var docDesc: String? = null
    var hisChronology: String? = null
    var hisChronologySource: String? = null
    var placeNames: String? = null
    var placeNamesSource: String? = null
    var en2chResult: String? = null
    var en2chSource: String? = null
    var synonym: String? = null
}
