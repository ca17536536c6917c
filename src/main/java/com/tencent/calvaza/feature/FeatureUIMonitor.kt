package com.tencent.calvaza.feature

import android.content.Context
import moai.feature.Feature

/**
 * The frame-drop monitor switch (TestConfig turns it on for daily test builds):
 * UIMonitor.UIMonitorOn starts the fps monitor, UIMonitorOff does nothing.
 */
interface FeatureUIMonitor : Feature {
    fun run(context: Context)

    fun stop()

    /** Uploads the monitor log, at most once a day (UIMonitorOn); UIMonitorOff does nothing. */
    fun uploadMonitor()
}
