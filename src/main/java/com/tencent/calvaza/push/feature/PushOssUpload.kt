/*
 * Declares a feature type whose single method supplies a Long interval.
 */
package com.tencent.calvaza.push.feature

import moai.feature.Feature

interface PushOssUpload : Feature {
    fun interval(): Long
}
