package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "record_url_count_2014", 300 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureRecordUrlCountWrapper; read it with Features.get(FeatureRecordUrlCount::class.java).
 */
interface FeatureRecordUrlCount : Feature
