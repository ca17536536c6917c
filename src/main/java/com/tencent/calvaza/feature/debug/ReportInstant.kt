/*
 * Declares a member-less feature type that adds nothing to Feature.
 */
package com.tencent.calvaza.feature.debug

import moai.feature.Feature

interface ReportInstant : Feature
