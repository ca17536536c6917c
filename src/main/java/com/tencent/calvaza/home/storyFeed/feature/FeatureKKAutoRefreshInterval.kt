/*
 * Declares a marker feature type that adds no members to Feature.
 */
package com.tencent.calvaza.home.storyFeed.feature

import moai.feature.Feature

interface FeatureKKAutoRefreshInterval : Feature
