/*
 * Holds startup hooks: init stores the caller's self-check predicate and passes the corruption and
 * downgrade handlers to WRBaseSqliteHelper.
 */
package com.tencent.calvaza.model

import com.tencent.moai.database.DatabaseErrorHandler
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper

object DomainModule {
    /**
     * Until init runs, this returns false for every user.
     */
    internal var isMySelf: (User) -> Boolean = { false }

    fun init(isMySelf: (User) -> Boolean,
             onCorruption: (SQLiteDatabase, DatabaseErrorHandler) -> Unit,
             onDowngrade: (SQLiteDatabase, Int, Int) -> Unit) {
        DomainModule.isMySelf = isMySelf
        WRBaseSqliteHelper.onCorruption = onCorruption
        WRBaseSqliteHelper.onDowngrade = onDowngrade
    }
}
