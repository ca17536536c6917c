/*
 * Declares Retrofit endpoints for locking books and lectures and for reading a book's lock info.
 * Both lock calls post JSON to the same path; one sends chapter uids and the other sends review
 * ids, and lockerVid is a String for books but an Int for lectures. LockType maps Book to 0 and
 * Lecture to 1.
 */
package com.tencent.calvaza.pay.model

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * 作品与课程锁定相关接口
 */
interface BaseLockService {
    enum class LockType(value: Int) {
        Book(0),
        Lecture(1);

        /**
         * This field starts at 0 and is overwritten from the constructor argument in init, so
         * value() returns 0 or 1.
         */
        internal var value = 0

        init {
            this.value = value
        }

        internal fun value(): Int {
            return this.value
        }
    }

    /**
     * 锁定作品
     */
    @JSONEncoded
    @POST("/lock/send")
    fun InviteLockBook(@JSONField("type") type: Int, @JSONField("lockerVid") lockerVid: String,
                       @JSONField("bookId") bookId: String, @JSONField("chapterUids") chapterUids: List<Int>): Observable<LockInfo>

    /**
     * 锁定课程
     */
    @JSONEncoded
    @POST("/lock/send")
    fun InviteLockLecture(@JSONField("type") type: Int, @JSONField("lockerVid") lockerVid: Int,
                          @JSONField("bookId") bookId: String, @JSONField("reviewIds") reviewIds: List<String>): Observable<LockInfo>

    @GET("/lock/info")
    fun GetLockInfo(@Query("bookId") bookId: String): Observable<InviteLockInfo>


}
