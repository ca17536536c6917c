/*
 * Feature contract exposing an order string and a flag for reversing it.
 */
package com.tencent.calvaza.feature.review

import moai.feature.Feature

interface WonderfulReviewListOrder: Feature {
    val order: String
    val isReverse: Boolean
}
