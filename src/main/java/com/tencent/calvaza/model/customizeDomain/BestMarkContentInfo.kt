/*
 * Holds one integer user count, which is zero until it is assigned.
 */
package com.tencent.calvaza.model.customizeDomain

class BestMarkContentInfo {
    var userNum: Int = 0
}
