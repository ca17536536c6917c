/*
 * Installs the host's flag that decides, on each load, between the official and test config URL.
 */
package com.tencent.calvaza.screenadservice

import com.tencent.calvaza.screenadservice.model.ScreenADService

object ScreenADServiceModule {
    fun init(isOfficial: ()->Boolean) {
        ScreenADService.isOfficial = isOfficial
    }
}
