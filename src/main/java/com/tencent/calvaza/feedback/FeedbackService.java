/*
 * Retrofit interface for the feedback and log upload calls, each returning an RxJava Observable
 * that carries the parsed response. The three feedback message calls post to the same sync path
 * and differ only by body format and fields; the two log calls share the log upload path; GetAuth
 * gets an upload authorization for a stored object. Multipart calls send device and account
 * details as separate parts next to one file part, while the JSON calls group them into an
 * UploadRequest.BaseInfo.
 */
package com.tencent.calvaza.feedback;

import com.tencent.calvaza.feedback.domain.FeedbackResponse;
import com.tencent.calvaza.feedback.model.AuthResult;

import java.util.List;

import moai.osslog.upload.UploadRequest;

import okhttp3.MultipartBody;

import retrofit2.http.JSONEncoded;
import retrofit2.http.JSONField;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface FeedbackService {
    /**
     * Log tag for callers; the interface itself does not use it.
     */
    public static final String TAG = "FeedbackService";

    /**
     * JSON body with screen details, the base info, a seqid and the message rows; inputf and func
     * go in the query string.
     */
    @JSONEncoded
    @POST("/cgi-bin/sync_msg")
    Observable<FeedbackResponse> SendFeedBack(@Query("inputf") String inputf, @Query("func") String func, @JSONField("screenresolution") String screenResolution, @JSONField("screenscale") double screenScale, @JSONField("baseinfo") UploadRequest.BaseInfo baseInfo, @JSONField("seqid") int seqid, @JSONField("msgdata") List<FeedbackMsgData> msgData);

    /**
     * Sends one attachment as the last multipart part, with the base info spelled out as separate
     * parts plus datatype, localtime and nickname.
     */
    @Multipart
    @POST("/cgi-bin/sync_msg")
    Observable<FeedbackResponse> SendFeedBackImage(@Query("func") String func, @Part("screenresolution") String screenResolution, @Part("screenscale") double screenScale, @Part("seqid") int seqid, @Part("datatype") int datatype, @Part("appid") int appid, @Part("authtype") int authtype, @Part("sid") String sid, @Part("vid") int vid, @Part("appversion") String appVersion, @Part("platform") int platform, @Part("os") String os, @Part("device") String device, @Part("deviceid") String deviceId, @Part("imei") String imei, @Part("clitime") long cliTime, @Part("channelid") int channelId, @Part("localtime") long localtime, @Part("nickname") String nickname, @Part MultipartBody.Part part);

    /**
     * Same path and JSON shape as SendFeedBack but without the screen resolution and scale fields.
     */
    @JSONEncoded
    @POST("/cgi-bin/sync_msg")
    Observable<FeedbackResponse> SyncMsg(@Query("inputf") String inputf, @Query("func") String func, @JSONField("baseinfo") UploadRequest.BaseInfo baseInfo, @JSONField("seqid") int seqid, @JSONField("msgdata") List<FeedbackMsgData> msgData);

    /**
     * Both inputc arguments use the same query name, so the URL carries inputc twice in argument
     * order.
     */
    @Multipart
    @POST("/cgi-bin/log_upload")
    Observable<FeedbackResponse> CovUpload(@Query("inputc") String inputc1, @Query("inputc") String inputc2, @Query("func") String func, @Part("appid") int appid, @Part("authtype") int authtype, @Part("sid") String sid, @Part("vid") int vid, @Part("appversion") String appVersion, @Part("platform") int platform, @Part("os") String os, @Part("device") String device, @Part("deviceid") String deviceId, @Part("imei") String imei, @Part("clitime") long cliTime, @Part("channelid") int channelId, @Part MultipartBody.Part part);

    /**
     * Like CovUpload but the query string has a numeric logtype instead of inputc values.
     */
    @Multipart
    @POST("/cgi-bin/log_upload")
    Observable<FeedbackResponse> LogUpload(@Query("logtype") int logType, @Query("func") String func, @Part("appid") int appid, @Part("authtype") int authtype, @Part("sid") String sid, @Part("vid") int vid, @Part("appversion") String appVersion, @Part("platform") int platform, @Part("os") String os, @Part("device") String device, @Part("deviceid") String deviceId, @Part("imei") String imei, @Part("clitime") long cliTime, @Part("channelid") int channelId, @Part MultipartBody.Part part);

    /**
     * The annotation holds a full URL, so Retrofit sends this call there instead of to the base
     * URL the other calls use.
     */
    @JSONEncoded
    @POST("https://calvaza.qq.com/i/applog/put/object/auth")
    Observable<AuthResult> GetAuth(@JSONField("jobid") String jobId, @JSONField("uri") String uri, @JSONField("content_length") long contentLength, @JSONField("bucket") String bucket);
}
