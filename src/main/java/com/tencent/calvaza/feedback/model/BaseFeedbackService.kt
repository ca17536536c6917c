/*
 * Declares the Retrofit endpoints for feedback: JSON-body posts for syncing messages and sending
 * text feedback, multipart posts for images and log files, and an upload-authorisation request.
 * Three methods share the sync_msg path and two share log_upload. The caller passes a func query
 * value with each of these, and that value goes out alongside the request. Each call returns an rx
 * Observable of the parsed reply, which is FeedbackResponse everywhere except GetAuth, where it is
 * AuthResult.
 */
package com.tencent.calvaza.feedback.model

import com.tencent.calvaza.feedback.domain.AuthResult
import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.feedback.FeedbackMsgData

import moai.osslog.upload.UploadRequest

import okhttp3.MultipartBody

import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import rx.Observable

interface BaseFeedbackService {
    /**
     * Sends baseinfo, seqid and the message list as JSON fields, while inputf and func go in the
     * URL query rather than the body.
     */
    @JSONEncoded
    @POST("/cgi-bin/sync_msg")
    fun SyncMsg(
            @Query("inputf") inputf: String,
            @Query("func") func: String,
            @JSONField("baseinfo") baseInfo: UploadRequest.BaseInfo,
            @JSONField("seqid") seqId: Int,
            @JSONField("msgdata") msgDatas: List<FeedbackMsgData>): Observable<FeedbackResponse>

    /**
     * Uses the same path and fields as SyncMsg, with screenresolution and screenscale added to the
     * JSON body.
     */
    @JSONEncoded
    @POST("/cgi-bin/sync_msg")
    fun SendFeedBack(
            @Query("inputf") inputf: String,
            @Query("func") func: String,
            @JSONField("screenresolution") resolution: String,
            @JSONField("screenscale") scale: Double,
            @JSONField("baseinfo") baseInfo: UploadRequest.BaseInfo,
            @JSONField("seqid") seqId: Int,
            @JSONField("msgdata") msgDatas: List<FeedbackMsgData>): Observable<FeedbackResponse>

    /**
     * Sends the image as a multipart form, and only func stays in the query. The identity details
     * that the JSON calls pack into one BaseInfo object travel here as separate named parts. The
     * unnamed image part has to be a MultipartBody.Part, because Retrofit takes the part name and
     * file name from that object's own headers.
     */
    @Multipart
    @POST("/cgi-bin/sync_msg")
    fun SendFeedBackImage(
            @Query("func") func: String,
            @Part("screenresolution") resolution: String,
            @Part("screenscale") scale: Double,
            @Part("seqid") seqid: Int,
            @Part("datatype") datatype: Int,
            @Part("appid") appid: Int,
            @Part("authtype") authtype: Int,
            @Part("sid") sid: String,
            @Part("vid") vid: Int,
            @Part("appversion") appversion: String,
            @Part("platform") platform: Int,
            @Part("os") os: String,
            @Part("device") device: String,
            @Part("deviceid") deviceid: String,
            @Part("imei") imei: String,
            @Part("clitime") clitime: Long,
            @Part("channelid") channelId: Int,
            @Part("localtime") localtime: Long,
            @Part("nickname") nickname: String,
            @Part image: MultipartBody.Part): Observable<FeedbackResponse>

    /**
     * Its absolute URL overrides the Retrofit base URL, so this request goes to a different host
     * than the relative cgi-bin calls. It posts the jobid, uri, content_length and bucket as JSON
     * fields.
     */
    @JSONEncoded
    @POST("https://api.example/i/applog/put/object/auth")
    fun GetAuth(
            @JSONField("jobid") jobid: String,
            @JSONField("uri") resourcePath: String,
            @JSONField("content_length") length: Long,
            @JSONField("bucket") bucket: String): Observable<AuthResult>

    /**
     * Uploads a file as a multipart form with the same named identity parts as LogUpload. The
     * query carries the two charset arguments and func instead of a logtype. The unnamed file part
     * must bring its own headers.
     */
    @Multipart
    @POST("/cgi-bin/log_upload")
    fun CovUpload(
            @Query("inputc") inputc: String,
            @Query("inputc") outputc: String,
            @Query("func") func: String,
            @Part("appid") appid: Int,
            @Part("authtype") authtype: Int,
            @Part("sid") sid: String,
            @Part("vid") vid: Int,
            @Part("appversion") appversion: String,
            @Part("platform") platform: Int,
            @Part("os") os: String,
            @Part("device") device: String,
            @Part("deviceid") deviceid: String,
            @Part("imei") imei: String,
            @Part("clitime") clitime: Long,
            @Part("channelid") channelId: Int,
            @Part file: MultipartBody.Part): Observable<FeedbackResponse>

    /**
     * Posts a log file to log_upload, with logtype and func in the query and identity details as
     * named parts. The unnamed mlog part carries the file and its own name headers.
     */
    @Multipart
    @POST("/cgi-bin/log_upload")
    fun LogUpload(
            @Query("logtype") logtype: Int,
            @Query("func") func: String,
            @Part("appid") appid: Int,
            @Part("authtype") authtype: Int,
            @Part("sid") sid: String,
            @Part("vid") vid: Int,
            @Part("appversion") appversion: String,
            @Part("platform") platform: Int,
            @Part("os") os: String,
            @Part("device") device: String,
            @Part("deviceid") deviceid: String,
            @Part("imei") imei: String,
            @Part("clitime") clitime: Long,
            @Part("channelid") channelId: Int,
            @Part mlog: MultipartBody.Part): Observable<FeedbackResponse>
}
