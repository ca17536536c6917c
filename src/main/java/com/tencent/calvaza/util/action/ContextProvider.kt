/*
 * Exposes an Android Context to code that depends only on this interface.
 */
package com.tencent.calvaza.util.action

import android.content.Context

interface ContextProvider {
    val context: Context
}
