/*
 * Declares a feature that supplies a service URL as a string.
 */
package com.tencent.calvaza.feature

import moai.feature.Feature

interface ServiceEndPoint: Feature {
    fun url(): String
}
