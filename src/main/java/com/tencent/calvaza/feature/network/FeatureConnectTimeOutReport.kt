package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Int switch under the key "connect_timeout_report", 2 * 1000 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureConnectTimeOutReportWrapper; read it with Features.get(FeatureConnectTimeOutReport::class.java).
 */
interface FeatureConnectTimeOutReport : Feature
