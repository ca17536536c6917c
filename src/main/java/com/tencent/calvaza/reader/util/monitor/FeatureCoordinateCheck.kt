package com.tencent.calvaza.reader.util.monitor

import moai.feature.Feature

/**
 * Switch of the reader's coordinate check (CoordinateCallback compares laid-out elements with
 * their recorded coordinates); off by default. Only the type identifies this flag.
 */
interface FeatureCoordinateCheck : Feature
