/*
 * One search tag with its text and scheme, both empty by default.
 */
package com.tencent.calvaza.storeSearch.model

class SearchTag {
    var tag = ""
    var scheme = ""
}
