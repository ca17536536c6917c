/*
 * Marker interface extending Feature; it declares no methods or properties.
 */
package com.tencent.calvaza.feature

import moai.feature.Feature

interface FeatureStoryFeedDebug : Feature
