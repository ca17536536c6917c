/*
 * Feature marker interface that extends Feature and declares no members.
 */
package com.tencent.calvaza.lecture;

import moai.feature.Feature;

public interface FeatureLectureGrabPlay extends Feature {
}
