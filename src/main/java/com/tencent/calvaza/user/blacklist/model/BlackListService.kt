/*
 * Combines the remote calls it delegates to the BaseBlackListService impl with updates to the
 * local User table made through BlackListSQLiteHelper on the inherited database. Blocking and
 * unblocking send vids through OptBlackUsers with op 0 or 1. Only after a successful result does
 * each locally known user get its flags rewritten. Fetching a list from the network resets the
 * matching flag on every row, then writes the returned users inside one transaction. A completed
 * block also marks the timeline as changed and starts a timeline sync that nobody waits on.
 */
package com.tencent.calvaza.user.blacklist.model

import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService

import rx.Observable

class BlackListService(impl:BaseBlackListService):CalvaZaKotlinService(),BaseBlackListService by impl {
    /**
     * Shares the sqliteHelper from CalvaZaKotlinService, so helper queries and the service's
     * writableDatabase hit the same database.
     */
    private val blackListSQLiteHelper=BlackListSQLiteHelper(sqliteHelper)
    fun blackUser(str:String?):Observable<BooleanResult>{
        val vids=ArrayList<Int>()
        // str must be a decimal integer; otherwise Integer.valueOf throws before any request is
        // built.
        vids.add(Integer.valueOf(str))
        return blackUsers(vids)
    }
    fun blackUsers(vids:ArrayList<Int>):Observable<BooleanResult>{
        // Op 0 blocks here and op 1 unblocks in unBlackUsers; local rows change only when
        // result.isSuccess, and vids with no local user are skipped by the safe calls.
        return OptBlackUsers(vids,0)
                .map{result ->
                    if (result.isSuccess){
                        (0 until vids.size).forEach {
                            val userByUserVid=WRKotlinService.of(UserService::class.java).getUserByUserVid(vids[it].toString())
                            userByUserVid?.isBlackList=true
                            // Blocking also drops both follow relations locally before the row is
                            // written with updateAll.
                            userByUserVid?.isFollower=false
                            userByUserVid?.isFollowing=false
                            userByUserVid?.updateAll(writableDatabase)
                        }
                    }
                result
                }
                .doOnCompleted {
                    // doOnCompleted fires whenever the request stream completes, whatever
                    // isSuccess says; the sync error is swallowed by resuming with empty, so
                    // TIME_LINE_MODIFIED_TIME is still stamped after a failed sync.
                    ModuleContext.TIME_LINE_DATA_SET_CHANGE_UN_FOLLOW_USER=true
                    WRKotlinService.of(LightTimeLineService::class.java)
                            .syncTimeline()
                            .onErrorResumeNext(Observable.empty())
                            .doOnCompleted {
                                ModuleContext.TIME_LINE_MODIFIED_TIME=System.currentTimeMillis()
                            }
                            .subscribe()

                }
    }
    fun getBlackListFromDB():Observable<List<User>>?{
        // fromCallable defers the query until subscription, running it on whichever scheduler the
        // caller subscribes on.
        return Observable.fromCallable<List<User>>{blackListSQLiteHelper.getBlackListUser()}
    }
    fun getBlackListFromNetwork():Observable<List<User>>{
        return GetBlackList(0)
                .map{
                    val list=it.blackListUser
                    val db=writableDatabase
                    db.beginTransactionNonExclusive()
                    // The reset runs after the transaction begins, so it commits together with the
                    // rewrites below; a throw inside try skips setTransactionSuccessful and
                    // endTransaction rolls all of it back.
                    blackListSQLiteHelper.clearAllBlackListUser()
                    try {
                        // Each user the server returned is written back, so the flag survives only
                        // on rows that the written data sets again.
                        list.forEach { user ->
                            user.updateOrReplaceAll(db)
                        }
                        db.setTransactionSuccessful()
                    }finally {
                        db.endTransaction()
                    }
                    list
                }
    }
    fun getBlackMeListFromNetwork():Observable<List<User>>{
        // Mode 1 fetches the other list, read from blackMeListUser and paired with clearing
        // isBlackMe instead of isBlackList.
        return GetBlackList(1)
                .map{
                    val list=it.blackMeListUser
                    val db=writableDatabase
                    db.beginTransactionNonExclusive()
                    blackListSQLiteHelper.clearAllBlackMeListUser()
                    try {
                        list.forEach { user -> user.updateOrReplaceAll(db)}
                        db.setTransactionSuccessful()
                    }finally {
                        db.endTransaction()
                    }
                    list
                }
    }
    fun isBlackMeUserFromDB(str:String?):Boolean{
        return blackListSQLiteHelper.isBlackMeUser(str)
    }
    fun isBlackUserFromDB(str:String?):Boolean{
        return blackListSQLiteHelper.isBlackUser(str)
    }
    fun isExistBlackMeUser():Boolean{
        return blackListSQLiteHelper.isExistBlackMeUser()
    }
    fun isExistBlackUser():Boolean{
        return blackListSQLiteHelper.isExistBlackUser()
    }
    fun unBlackUser(str:String?):Observable<BooleanResult>{
        val vids=ArrayList<Int>()
        vids.add(Integer.valueOf(str))
        return unBlackUsers(vids)
    }
    fun unBlackUsers(vids:ArrayList<Int>):Observable<BooleanResult>{
        return OptBlackUsers(vids,1)
                .map{ result ->
                    if (result.isSuccess){
                        (0 until vids.size).forEach {
                            val userByUserVid=WRKotlinService.of(UserService::class.java).getUserByUserVid(vids[it].toString())
                            userByUserVid?.isBlackList=false
                            // Clearing blackTime along with the flag keeps no stale timestamp on
                            // an unblocked row.
                            userByUserVid?.blackTime=null
                            userByUserVid?.updateAll(writableDatabase)
                        }
                    }
                    result
                }
    }
}
