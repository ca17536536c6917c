/*
 * Gives each charge type a toString equal to its depositType's string form.
 */
package com.tencent.calvaza.feature

abstract class AbstractChargeType : ChargeType {
    override fun toString(): String {
        return depositType.toString()
    }
}
