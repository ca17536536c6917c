/*
 * BookInventorySection is a titled section of a book list covering startIdx to endIdx; both
 * indices default to -1.
 */
package com.tencent.calvaza.model.customize

class BookInventorySection {
    var startIdx: Int = -1
    var endIdx: Int = -1
    var title: String = ""
    var subTitle: String = ""
}
