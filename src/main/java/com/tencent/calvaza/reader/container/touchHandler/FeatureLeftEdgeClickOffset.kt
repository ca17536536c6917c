package com.tencent.calvaza.reader.container.touchHandler

import moai.feature.Feature

/**
 * The width of the left edge tap area.
 */
interface FeatureLeftEdgeClickOffset : Feature
