/*
 * Receives MP review detail constructor data; the default implementation does nothing.
 */
package com.tencent.calvaza.home.storyFeed.util

import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData

interface ConstructorSetter {

    fun updateMp(mpConstructorData: MPReviewDetailConstructorData) {

    }
}
