package com.tencent.calvaza.reader.container.touchHandler

import moai.feature.Feature

/**
 * Whether a tap near the edges turns the page first.
 */
interface FeatureEdgeClickTurnPage : Feature
