/*
 * Refreshes a user's avatar in place: UserService loads the user again by vid, and the loaded
 * avatar is copied onto the given object.
 */
package com.tencent.calvaza

import com.tencent.calvaza.modulecontext.ModuleContext

object ModuleInitializerInitUI2 : () -> Boolean {
    override fun invoke(): Boolean {
        return ModuleContext.isEinkLauncher
    }
}
