/*
 * Turns follow and unfollow taps into confirmation dialogs, network checks and follow requests.
 * showFollowUser and unFollowUser resolve to an Int action code: CANCEL, FOLLOW_USER or
 * UNFOLLOW_USER. The caller acts on that code. followUser runs the follow request itself. For a
 * hidden user it first shows an apply dialog and continues only if the send-apply button was
 * chosen. It then switches to the background scheduler and calls applyFollowUser. applyFollowUser
 * posts result toasts, starts a timeline sync once the request completes, and composes the request
 * with TransformerShareTo keyed by the user's vid.
 */
package com.tencent.calvaza.follow

import android.content.Context
import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.follow.R
import com.tencent.calvaza.followservice.model.FollowService
import com.tencent.calvaza.followservice.model.OverMaxFollowError
import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.JvmStatic
import moai.rx.TransformerShareTo
import rx.Observable

object FollowUIHelper {

    const val CANCEL = 0

    const val FOLLOW_USER = 1

    const val UNFOLLOW_USER = 2

    const val REMOVE_FOLLOW_USER = 3

    const val FOLLOW_CANCEL_BOTH = 4

    private fun isSendApplyAction(context: Context, action: String?): Boolean {
        // Matches the chosen button label against the localized send-apply text, so a null action
        // or the cancel label yields false.
        return action == context.resources.getString(R.string.follow_send_apply)
    }

    private fun applyFollowUser(
        user: User,
        context: Context,
        action: Any?,
    ): Observable<BooleanResult> {
        // Hands errors to onErrorResumeNext with an OverMaxFollowError instance.
        // TransformerShareTo is keyed by "followUser" and the user's vid.
        return WRKotlinService.of(FollowService::class.java)
            .followUser(user)
            .doOnNext { result ->
                if (result.applyVids.contains(user.userVid.toInt()) && !user.isHide) {
                    Toasts.s(
                        String.format(
                            context.resources.getString(R.string.follow_send_apply_msg_local_data_error),
                            ServiceHolder.userHelper.getUserNameShowForMySelf(user)
                        )
                    )
                }
                // Hidden users always get a fixed sent toast on each result, whatever applyVids
                // contains.
                if (user.isHide) {
                    Toasts.s("发送成功")
                }
            }
            .doOnCompleted {
                // sync the timeline in the background, ignoring errors
                (ServiceHolder.lightTimeLineService() as LightTimeLineServiceInterface)
                    .syncTimeline()
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext {
                        Observable.empty()
                    }.subscribe()
            }
            .onErrorResumeNext(OverMaxFollowError())
            .compose(TransformerShareTo("followUser", user.userVid))
    }

    @JvmStatic
    fun showFollowUser(user: User, context: Context): Observable<Int> {
        // A user already followed goes through the unfollow confirmation. Otherwise no dialog is
        // shown and FOLLOW_USER is emitted directly.
        return if (user.isFollowing) {
            unFollowUser(context)
        } else {
            Observable.just(FOLLOW_USER)
                .map {
                    // When offline, a toast is shown and CANCEL is emitted instead of an error, so
                    // subscribers only ever see an action code.
                    if (NetworkUtil.isNetworkConnected()) {
                        it
                    } else {
                        Toasts.s(R.string.network_invalid)
                        CANCEL
                    }
                }
        }
    }

    fun followUser(context: Context, user: User): Observable<BooleanResult> {
        WRLog.log(
            Log.INFO, "FollowUIHelper", "follow user vid:" + user.getUserVid() +
                    " hide:" + user.isHide
        )
        // Hidden users need the apply dialog first. The pronoun is the female form when gender ==
        // 2, and the same pronoun fills both slots. The filter drops any other choice, so the
        // stream completes without sending a request.
        val requestHandler = if (user.isHide) {
            DialogHelper.showTitleMessageDialog(
                context,
                context.resources.getString(R.string.follow_send_apply_title),
                String.format(
                    context.resources.getString(R.string.follow_send_apply_msg),
                    ServiceHolder.userHelper.getUserNameShowForMySelf(user),
                    if (user.gender == 2) "她" else "他",
                    if (user.gender == 2) "她" else "他"
                ),
                context.resources.getString(R.string.cancel),
                context.resources.getString(R.string.follow_send_apply)
            ).filter { isSendApplyAction(context, it) }
        } else {
            // A visible user skips the dialog: a single Unit is emitted at once so the request
            // follows immediately.
            Observable.just(Unit)
        }
        // observeOn moves the flatMap, and with it the subscription to the network request, off
        // the thread the dialog emits on.
        return requestHandler
            .observeOn(WRSchedulers.background())
            .flatMap { applyFollowUser(user, context, it) }
    }

    fun unFollowUser(context: Context): Observable<Int> {
        val close = QMUIDialogAction(context, R.string.close)
        val cancelFollow = QMUIDialogAction(context, R.string.follow_cancel_dialog_stop_follow)
        return DialogHelper.showMessageDialog(
            context,
            context.resources.getString(R.string.follow_cancel_dialog_description),
            close,
            cancelFollow
        ).map {
            if (NetworkUtil.isNetworkConnected()) {
                // The dialog result is compared with cancelFollow's hashCode. Any other value,
                // such as the close action, maps to CANCEL. Connectivity is checked only after the
                // user has chosen.
                if (it == cancelFollow.hashCode()) {
                    UNFOLLOW_USER
                } else CANCEL
            } else {
                Toasts.s(R.string.network_invalid)
                CANCEL
            }
        }
    }
}
