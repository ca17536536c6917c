package com.tencent.calvaza.reader.container.touchHandler

import moai.feature.Feature

/**
 * The width of the right edge tap area.
 */
interface FeatureRightEdgeClickOffset : Feature
