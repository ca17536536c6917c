/*
 * Integer codes for category UI kinds, running from None at 0 to ZyDY at 5.
 */
package com.tencent.calvaza.store.view

class CategoryUiType {
    companion object {
        const val None = 0
        const val Category = 1
        const val LimitFree = 2
        const val LimitDiscount = 3
        const val MYZY = 4
        const val ZyDY = 5
    }
}
