/*
 * Names whether auto-buy was set, reset, or is unknown.
 */
package com.tencent.calvaza.payservice.domain

enum class AutoBuyType {
    type_set, type_re_set, type_unknown
}
