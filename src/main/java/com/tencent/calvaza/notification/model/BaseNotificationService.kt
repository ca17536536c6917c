package com.tencent.calvaza.notification.model

import com.tencent.calvaza.model.domain.NotificationList
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * The notification list (likes, comments, replies on the user's reviews and book lists) and the
 * actions on one notification. Field names follow NotificationList.NotificationNWData and
 * Notification (notifId, reviewId, booklistId).
 */
interface BaseNotificationService {

    /**
     * The notifications changed since [synckey] (0 for the whole list), with the users they name.
     */
    // Path worked out from the name (no file shows it).
    @GET("/notification/list")
    fun syncNotifications(@Query("synckey") synckey: Long, @Query("count") count: Int): Observable<NotificationList>

    /**
     * Stops the likes/comments notifications of the review (or book list) the notification is about.
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/notification/close")
    fun closeNotification(@JSONField("notifId") notifId: Long, @JSONField("reviewId") reviewId: String,
                          @JSONField("booklistId") bookListId: String): Observable<BooleanCalvaZaResponse>

    /**
     * Receives again the notifications of a review (or book list) closed by [closeNotification].
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/notification/open")
    fun openNotification(@JSONField("notifId") notifId: Long, @JSONField("reviewId") reviewId: String,
                         @JSONField("booklistId") bookListId: String): Observable<BooleanCalvaZaResponse>

    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/notification/read")
    fun markNotificationsRead(@JSONField("notifIds") notifIds: List<Long>): Observable<BooleanResult>

    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/notification/delete")
    fun deleteNotification(@JSONField("notifId") notifId: Long): Observable<BooleanResult>
}
