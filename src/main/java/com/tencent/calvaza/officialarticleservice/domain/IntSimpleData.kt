/*
 * Pairs a count with a sync key for one notification category.
 */
package com.tencent.calvaza.officialarticleservice.domain

class IntSimpleData {
    var count: Int = 0
    var synckey: Long = 0
}
