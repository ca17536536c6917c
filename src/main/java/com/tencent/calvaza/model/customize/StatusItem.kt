/*
 * One book's status entry, where status stays -1 until it is set.
 */
package com.tencent.calvaza.model.customize

class StatusItem {
    var bookId: String? = null
    var status = -1
}
