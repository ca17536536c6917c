/*
 * Declares avatar and cover URL rewriting, which HttpsPicture and OriginalPicture implement.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Feature

interface FeatureHttpsPicture: Feature {

    fun replaceAvatar(url: String): String

    fun replaceCover(url: String): String
}
