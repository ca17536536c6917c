/*
 * Marker interface extending Feature, with no members of its own.
 */
package com.tencent.calvaza.ds

import moai.feature.Feature

interface FeatureTTSLoudNormIgnoreCrop : Feature
