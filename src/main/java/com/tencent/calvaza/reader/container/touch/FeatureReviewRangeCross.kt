/*
 * Feature key whose integer value findShowReview reads as a percentage.
 */
package com.tencent.calvaza.reader.container.touch

import moai.feature.Feature

interface FeatureReviewRangeCross: Feature
