/*
 * Declares a feature type with no methods; its class object works as the key.
 */
package com.tencent.calvaza.feature.imgloader

import moai.feature.Feature

interface FeatureBitmapFilter : Feature
