/*
 * Declares the source of the URL scheme, which HttpsOn and HttpsOff implement.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Feature

interface Https : Feature {

    fun schema(): String
}
