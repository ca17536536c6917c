package com.tencent.calvaza.mpservice

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Review
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseMpService {

    /**
     * Every argument becomes one field of a single JSON body posted to /review/add. The JSONField
     * names are the wire keys, so abs is sent as "abstract".
     */
    @JSONEncoded
    @POST("/review/add")
    fun AddMpReview(@JSONField("bookId")bookId: String,
                    @JSONField("content")content: String,
                    @JSONField("range")range: String,
                    @JSONField("type")type: Int,
                    @JSONField("bookVersion")bookVersion: Int,
                    @JSONField("isPrivate")isPrivate: Int,
                    @JSONField("friendship")friendship: Int,
                    @JSONField("refMpInfo")refMpInfo: RefMpInfo,
                    @JSONField("abstract") abs: String): Observable<Review>

    /**
     * Playable address of a QQ Music song, asked by its song id and mid (the reader's voice card
     * plays it in place of a "qqmusic" source).
     */
    // Path worked out from the name (no file shows it).
    @GET("/mp/getqqmusicurl")
    fun getQQMusicUrl(@Query("songId") songId: String, @Query("mid") mid: String): Observable<String>

}
