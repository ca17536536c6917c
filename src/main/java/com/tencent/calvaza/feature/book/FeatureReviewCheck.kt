/*
 * Declares a feature type that adds no methods to Feature.
 */
package com.tencent.calvaza.feature.book

import moai.feature.Feature

interface FeatureReviewCheck : Feature
