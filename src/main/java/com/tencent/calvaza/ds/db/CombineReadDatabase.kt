/*
 * Declares a database type that joins transaction support with the read data source's queries,
 * built from a SqlDriver through its companion.
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.db.read.ReadDataSourceDatabase

interface CombineReadDatabase: Transacter, ReadDataSourceDatabase {

    companion object {
        val Schema: SqlDriver.Schema = CombineReadDatabaseImp.Schema

        // Factory reference so callers can build the database from a driver.
        val calvaza: (SqlDriver) -> Transacter = ::invoke

        /**
         * Lets callers write CombineReadDatabase(driver) while the implementation class stays
         * internal.
         */
        operator fun invoke(driver: SqlDriver): CombineReadDatabase {
            return CombineReadDatabaseImp(driver)
        }
    }
}
