/*
 * Reads and resets two flag columns on the User table, isBlackList and isBlackMe, using SQL held
 * in the companion object. Lookups go through getValueFromDB and parseUserList, which come from
 * UserSQLiteHelper. Each boolean check runs a COUNT(*) query and treats any nonzero count as true.
 */
package com.tencent.calvaza.user.blacklist.model

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.user.model.UserSQLiteHelper

class BlackListSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : UserSQLiteHelper(sqLiteOpenHelper){
    /**
     * Only rows whose flag is 1 are rewritten to 0, so the user rows stay in place and their other
     * columns are untouched.
     */
    fun clearAllBlackListUser(){
        this.writableDatabase.execSQL(sqlClearAllBlackListUser)
    }
    fun clearAllBlackMeListUser(){
        this.writableDatabase.execSQL(sqlClearAllBlackMeListUser)
    }
    fun getBlackListUser():List<User>{
        // Rows come back ordered by blackTime descending, so the most recent blackTime is first;
        // the query takes no arguments, hence the empty bind array.
        return parseUserList(readableDatabase.rawQuery(BlackListSQLiteHelper.sqlQueryBlackListUsers,CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY))
    }
    fun isBlackMeUser(str:String?):Boolean{
        // str fills the userVid placeholder, so the count is 0 or 1 per matching row, and any
        // nonzero count means flagged.
        return getValueFromDB(sqlQueryBlackMeUser,str)!=0
    }
    fun isBlackUser(str:String?):Boolean{
        return getValueFromDB(sqlQueryBlackUser,str)!=0
    }
    fun isExistBlackMeUser():Boolean{
        return getValueFromDB(sqlQueryCountBlackMeUser)!=0
    }
    fun isExistBlackUser():Boolean{
        return getValueFromDB(sqlQueryCountBlackUser)!=0
    }
    companion object {
        private const val sqlClearAllBlackListUser="UPDATE User SET isBlackList = 0 WHERE isBlackList = 1"
        private const val sqlClearAllBlackMeListUser="UPDATE User SET isBlackMe = 0 WHERE isBlackMe = 1"
        /**
         * Not const, because the field list is interpolated from User.getAllQueryFields() when the
         * companion object initialises.
         */
        private val sqlQueryBlackListUsers="SELECT ${User.getAllQueryFields()} FROM User WHERE isBlackList = 1 ORDER BY User.blackTime DESC "
        private const val sqlQueryCountBlackUser="SELECT COUNT(*) FROM User WHERE isBlackList = 1"
        private const val sqlQueryCountBlackMeUser="SELECT COUNT(*) FROM User WHERE isBlackMe = 1"
        private const val sqlQueryBlackUser="SELECT COUNT(*) FROM User WHERE isBlackList = 1 AND User.userVid = ?"
        private const val sqlQueryBlackMeUser="SELECT COUNT(*) FROM User WHERE isBlackMe = 1 AND User.userVid = ?"
    }
}
