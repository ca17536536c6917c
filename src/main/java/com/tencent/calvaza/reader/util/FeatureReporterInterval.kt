package com.tencent.calvaza.reader.util

import moai.feature.Feature

/**
 * How often reading progress is reported.
 */
interface FeatureReporterInterval : Feature
