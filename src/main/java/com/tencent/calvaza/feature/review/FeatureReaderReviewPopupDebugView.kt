/*
 * Declares a member-less marker interface that only extends Feature.
 */
package com.tencent.calvaza.feature.review

import moai.feature.Feature

interface FeatureReaderReviewPopupDebugView : Feature
