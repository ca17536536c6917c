/*
 * Declares an empty interface extending moai's Feature, adding no methods of its own.
 */
package com.tencent.calvaza.lecture;

import moai.feature.Feature;

public interface FeatureLectureReportInterval extends Feature {
}
