package com.tencent.calvaza.userservice.model

import com.tencent.calvaza.model.domain.User
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * singleton service 依赖于 implement Service
 * 通过这个Base Service可以更改 implement Service实体
 */
interface BaseUserService{
    /**
     * Retrofit leaves out a null query parameter, so a null userVid sends no userVid at all.
     */
    @GET("/user")
    fun getUser(@Query("userVid")userVid: String?): Observable<User?>
}
