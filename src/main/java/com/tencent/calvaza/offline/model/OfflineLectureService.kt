/*
 * Holds review id prefixes and a lecture download count, with checks on whether a review needs
 * downloading or may be taken offline.
 */
package com.tencent.calvaza.offline.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra

object OfflineLectureService {
    const val NOT_DOWNLOAD_REVIEW_PREFIX = "not_"
    const val ERROR_DOWNLOAD_REVIEW_PREFIX = "error_"
    const val DOWNLOADED_REVIEW_PREFIX = "download_"
    const val LECTURE_DOWNLOAD_COUNT = 50
    private const val TAG = "OfflineLectureService"

    fun triggerOfflineLecturerChanged(offlineLecture: OfflineLecture, userVid: String, reviewId: String) {
    }

    /**
     * True unless the id starts with download_ or error_; "error_42" gives false, while ids
     * starting not_ still give true.
     */
    fun isNeedDownload(reviewId: String): Boolean = !reviewId.startsWith(DOWNLOADED_REVIEW_PREFIX) && !reviewId.startsWith(ERROR_DOWNLOAD_REVIEW_PREFIX)

    /**
     * All three groups must hold; since && binds tighter than ||, VIP status counts only for a
     * review that supports membership, while either of the other two conditions suffices alone.
     */
    fun canOffline(reviewWithExtra: ReviewWithExtra): Boolean {
        // not sold out unless already paid, playable for this account, and not downloaded yet
        return (reviewWithExtra.payInfo == null || !reviewWithExtra.payInfo.isSoldout
                || reviewWithExtra.payInfo.isPaid)
                && (ReviewHelper.isSupportMemberShip(reviewWithExtra) && AccountManager.isVIP()
                || !ReviewHelper.isNeedSwitchAudioReview(reviewWithExtra)
                || ReviewHelper.isLimitFreeReview(reviewWithExtra))
                && !WRAudioManager.isAudioDownload(reviewWithExtra.audioId, reviewWithExtra.reviewId)
    }

}
