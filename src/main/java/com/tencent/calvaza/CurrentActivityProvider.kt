/*
 * Returns the shared application context's current activity, which may be null.
 */
package com.tencent.calvaza

import android.app.Activity

object CurrentActivityProvider: () -> Activity? {
    override fun invoke(): Activity? {
        return WRApplicationContext.sharedInstance().currentActivity
    }
}
