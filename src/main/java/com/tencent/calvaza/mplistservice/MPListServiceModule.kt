/*
 * Installs the SQL fragment provider that MPListService's review queries embed.
 */
package com.tencent.calvaza.mplistservice

import com.tencent.calvaza.mplistservice.model.MPListService

object MPListServiceModule {

    fun init(sqlBookBriefItems: () -> String) {
        MPListService.sqlBookBriefItems = sqlBookBriefItems
    }
}
