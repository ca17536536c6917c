/*
 * Holds a sync key and a review count, both starting at zero.
 */
package com.tencent.calvaza.kvDomain.customize

class ReviewData {
    var synckey = 0L
    var reviewsCnt = 0L
}
