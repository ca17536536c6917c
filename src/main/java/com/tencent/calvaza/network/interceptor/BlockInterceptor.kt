/*
 * Fails requests locally when the block hooks report a match for the author vid found in the call
 * parameters. check resolves that vid, asks the replaceable DB hooks, and returns an
 * InterceptResult with both block flags in resultInfo; intercept turns that result into a failed
 * Observable with an HttpException coded -2050. isNeedIntercept caches in a shared AtomicInteger
 * whether any block entry exists at all.
 */
package com.tencent.calvaza.network.interceptor

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.network.intercept.InterceptResult
import com.tencent.calvaza.network.intercept.Interceptor
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmField
import okhttp3.MediaType
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable

class BlockInterceptor : Interceptor{
    override fun check(params: HashMap<String, Any?>): InterceptResult {
        var authorVid = params.get(UserVid)?.let {
            when(it){
                is Int -> it.toString()
                is String -> it
                else -> null
            }
        }

        // Later keys win: a String reviewId replaces the Vid value and a String bookInventoryId
        // replaces both, even when its lookup hook returns null.
        if (params.get(ReviewId) is String){
            authorVid = getReviewAuthorVid(params.get(ReviewId) as String)
        }

        if (params.get(BookInventoryId) is String){
            authorVid = getBookInventoryAuthorVid(params.get(BookInventoryId) as String)
        }

        var result = false
        val resultInfo = JSONObject().apply {
            this[BLACK_ME_KEY] = false
            this[BLACK_USER_KEY] = false
        }

        // With no author vid, both flags and result stay false.
        authorVid?.also {
            result = isBlackMeUserFromDB(it)
            resultInfo[BLACK_ME_KEY] = result
            // 被拉黑时不需要再检查发布者是否在黑名单里
            if (!result){
                result = isBlackUserFromDB(it)
                resultInfo[BLACK_USER_KEY] = result
            }
        }

        return InterceptResult().apply {
            this.result = result
            this.resultInfo = resultInfo
        }
    }

    override fun isNeedIntercept(): Boolean {
        // -1 means not yet known; the lookup runs on the first call and the answer holds until
        // needIntercept is reset from outside.
        if (needIntercept.get() == -1) {
            needIntercept.set(if (isExistBlack()) NEED else NO_NEED)
        }
        return needIntercept.get() == NEED
    }

    override fun intercept(result: InterceptResult): Observable<*> {
        // Changes the JSONObject from check in place, so the caller's result gains these fields
        // too; resultInfo must be non-null.
        val resultInfo = result.resultInfo!!.apply {
            this["errcode"] = -2050
            this["errmsg"] = "User blacked"
            this["localBlock"] = true
        }

        val errorBody = ""
        // HTTP 499 with an empty JSON-typed body; the details travel in jsonInfo instead.
        val errorResponse = Response.error<Any>(499, ResponseBody.create(MediaType.parse("application/json; charset=utf-8;"), errorBody))
        val error = HttpException(errorResponse).apply {
            this.jsonInfo = resultInfo.toJSONString()
            this.errMsg = "User blacked"
            this.errorCode = -2050
        }
        return Observable.error<Any>(error)
    }

    companion object {
        internal var getReviewAuthorVid: (String) -> String? = { _: String -> null }
        internal var getBookInventoryAuthorVid: (String) -> String? = { _: String -> null }
        internal var isExistBlack: () -> Boolean = {-> false }
        internal var isBlackMeUserFromDB: (String) -> Boolean = { _: String -> false }
        internal var isBlackUserFromDB: (String) -> Boolean = { _: String -> false }
        @JvmField
        var BLACK_ME_KEY = "isBlackMe"
        @JvmField
        var BLACK_USER_KEY = "isBlackUser"
        const val Undo = "undo"
        const val UserVid = "Vid"
        const val UserVids = "Vids"
        const val ReviewId = "reviewId"
        const val BookInventoryId = "bookInventoryId"

        /**
         * Values stored in needIntercept, next to -1 for not yet computed.
         */
        const val NO_NEED = 0
        const val NEED = 1
        @JvmField
        var needIntercept = AtomicInteger(-1)
    }
}
