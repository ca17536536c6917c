package com.tencent.calvaza.book

import moai.feature.Feature

/**
 * Int setting "page_turn_record_count" (default 5): how many pages in a row must be turned before the reading position is recorded precisely.
 * Key, default and values come from its wrapper, moai.feature.FeaturePageTurnRecordCountWrapper; read it with
 * Features.get(FeaturePageTurnRecordCount::class.java).
 */
interface FeaturePageTurnRecordCount : Feature
