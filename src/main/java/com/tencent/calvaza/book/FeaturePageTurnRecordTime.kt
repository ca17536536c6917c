package com.tencent.calvaza.book

import moai.feature.Feature

/**
 * Int setting "page_turn_record_time" (default 2): how long (seconds) a single page must be read before the reading position is recorded precisely.
 * Key, default and values come from its wrapper, moai.feature.FeaturePageTurnRecordTimeWrapper; read it with
 * Features.get(FeaturePageTurnRecordTime::class.java).
 */
interface FeaturePageTurnRecordTime : Feature
