/*
 * Declares a marker feature type with no members beyond those of Feature.
 */
package com.tencent.calvaza.push.feature

import moai.feature.Feature

interface FeaturePushShowChannel : Feature
