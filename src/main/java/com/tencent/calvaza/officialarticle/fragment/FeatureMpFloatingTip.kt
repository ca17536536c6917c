/*
 * Marker interface extending Feature; it adds no members of its own.
 */
package com.tencent.calvaza.officialarticle.fragment

import moai.feature.Feature

interface FeatureMpFloatingTip: Feature
