/*
 * Category subtype that also carries listening books, which start as an empty list.
 */
package com.tencent.calvaza.store.service

import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Category

import java.util.ArrayList

class StoreCategory : Category() {
    var lectureBooks: List<StoreBookInfo> = ArrayList()
}
