/*
 * Extends Category with the lecture books listed under it, empty by default.
 */
package com.tencent.calvaza.store.domain

import com.tencent.calvaza.model.domain.Category

class StoreCategory : Category() {
    var lectureBooks: List<StoreBookInfo> = ArrayList()
}
