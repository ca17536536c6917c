/*
 * Exposes Android Resources to implementing components.
 */
package com.tencent.calvaza.util.action

import android.content.res.Resources

interface ResourcesProvider {
    val resources: Resources
}
