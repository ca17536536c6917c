/*
 * Holds a nullable list of string ids, where null differs from an empty list.
 */
package com.tencent.calvaza.model.customize

class TrailValue {
    var ids: List<String>? = null
}
