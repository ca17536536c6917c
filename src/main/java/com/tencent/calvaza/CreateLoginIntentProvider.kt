/*
 * Builds a new login intent for the fragment activity from the module's application context on
 * each call.
 */
package com.tencent.calvaza

import android.content.Intent
import com.tencent.calvaza.modulecontext.ModuleContext

object CreateLoginIntentProvider: () -> Intent {
    override fun invoke(): Intent {
        return CalvaZaFragmentActivity.createIntentForLogin(ModuleContext.app.context)
    }
}
