/*
 * Reports on each call whether the ReportInstant feature is switched on in Features.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.debug.ReportInstant

import kotlin.jvm.functions.Function0

import moai.feature.Features

internal object ReportInstantEnabled : Function0<Boolean> {
    override fun invoke(): Boolean {
        return Features.get(ReportInstant::class.java)
    }
}
