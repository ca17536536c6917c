/*
 * Empty marker interface extending Feature; it declares no members of its own.
 */
package com.tencent.calvaza.translate

import moai.feature.Feature

interface FeatureFetchTranslateInterval : Feature {
}
