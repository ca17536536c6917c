/*
 * Requests runtime permissions through a short-lived activity and reports the outcome as an Rx
 * stream. request emits true at once when every permission is already held; otherwise it refills
 * the shared config list, creates a fresh publishSubject, starts this activity with the request
 * order and returns that subject. onCreate reads the list, runs the request through e_2 and
 * forwards each result to publishSubject before finishing, so config and publishSubject are the
 * only link between caller and activity and must be set before the activity starts.
 */
package com.tencent.calvaza.util.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import d.f.a.e_2
import java.util.ArrayList
import java.util.Collections
import rx.Observable
import rx.Subscriber
import rx.subjects.PublishSubject

class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestIntent = intent
        val permission = e_2(this)
        permission.a(true)
        // An intent without ORDER gives 0, which matches no branch, so onCreate neither requests
        // nor finishes.
        val order = requestIntent.getIntExtra(ORDER, 0)
        // Restore the pending permissions after the activity was recreated
        if (savedInstanceState != null) {
            // config lives in the companion, so it starts empty after the process is killed; the
            // list saved in onSaveInstanceState refills it.
            config.permissions = savedInstanceState.getStringArrayList(KEY_ORIGINAL_PERMISSION)
        }
        when (order) {
            ORDER_CODE_REQUEST -> {
                val requestPermissions = config.permissions
                // With nothing to ask for, the subject completes with no value, so a caller of
                // request sees an empty stream rather than true or false.
                if (null == requestPermissions || requestPermissions.size <= 0) {
                    publishSubject.onCompleted()
                    finish()
                    return
                }
                permission.a(*(config.permissions!!).toTypedArray())
                        .onErrorReturn { throwable ->
                            WRLog.log(Log.ERROR, TAG, "request permission error", throwable)
                            // An error is turned into false here, so the subscriber below receives
                            // false and then completion instead of onError.
                            Toasts.makeText(this@PermissionActivity, "权限设置失败", Toast.LENGTH_SHORT).show()
                            false
                        }
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onNext(aBoolean: Boolean) {
                                publishSubject.onNext(aBoolean)
                            }

                            override fun onError(e: Throwable) {
                                // The activity finishes before the result is forwarded, on both
                                // the error and the completion path.
                                finish()
                                publishSubject.onError(e)
                            }

                            override fun onCompleted() {
                                finish()
                                publishSubject.onCompleted()
                            }
                        })
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pending list so a recreated activity can restore it in onCreate.
        outState.putStringArrayList(KEY_ORIGINAL_PERMISSION, config.permissions)
    }

    /**
     * Holds the permissions of the current request between request and onCreate; reset clears the
     * list in place rather than replacing it.
     */
    class Config {
        var permissions: ArrayList<String>? = ArrayList()
        fun reset() {
            if (permissions != null) {
                permissions!!.clear()
            }
        }
    }

    companion object {
        private val TAG = PermissionActivity::class.java.simpleName
        private const val KEY_ORIGINAL_PERMISSION = "key_original_permission"
        private const val ORDER = "order"
        private const val ORDER_CODE_REQUEST = 1
        val config = Config()

        /**
         * Replaced on every request that needs a prompt; callers of an earlier request stay
         * subscribed to the old subject.
         */
        public var publishSubject = PublishSubject.create<Boolean>()
        private set

        fun startActivity(context: Context, order: Int) {
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtra(ORDER, order)
            context.startActivity(intent)
        }

        /**
         * Whether every permission is already held (no prompt).
         */
        @JvmStatic
        fun isGranted(context: Context, vararg permissions: String): Boolean =
            PermissionUtil.isGranted(context, *permissions)

        /**
         * For example, if both permissions are already held, this emits true without showing any
         * UI; any error is logged and turned into false.
         */
        @JvmStatic
        fun request(context: Context, vararg permissions: String): Observable<Boolean> {
            return Observable.just(PermissionUtil.isGranted(context, *permissions))
                    .flatMap { gotPermission ->
                        if (gotPermission) {
                            Observable.just(true)
                        } else {
                            config.reset()
                            // A new subject per prompt matters because a completed PublishSubject
                            // only sends completion to later subscribers.
                            publishSubject = PublishSubject.create()
                            // Filled after reset, so the list holds only this request's
                            // permissions.
                            Collections.addAll(config.permissions!!, *permissions)
                            startActivity(context, ORDER_CODE_REQUEST)
                            publishSubject
                        }
                    }
                    .doOnError { throwable ->
                        WRLog.log(Log.ERROR, TAG, "request permission error", throwable)
                    }
                    .onErrorReturn { false }
        }

        /**
         * Opens the system settings page of this app for the given settings action (e.g.
         * Settings.ACTION_MANAGE_OVERLAY_PERMISSION), so the user can grant it there by hand. A
         * missing page throws, as startActivity does; callers catch it.
         */
        fun launchAppPermissionPage(context: Context, action: String) {
            val intent = Intent(action, Uri.fromParts("package", context.packageName, null))
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Like request, but a refusal leads to the settings dialog, whose stream decides the final
         * result.
         */
        fun requestEssentialPermission(
                context: Context,
                dialogMessage: String?,
                vararg permissions: String
        ): Observable<Boolean> {
            return request(context, *permissions).flatMap { permit ->
                if (permit) {
                    if (!PermissionUtil.isGranted(context, *permissions)) {
                        WRLog.init(context, "calvaza", "wr.log", ModuleContext.config.DEBUG)
                        WRLog.log(Log.VERBOSE, TAG, "request essential permission granted")
                    }
                    Observable.just(true)
                } else {
                    // The dialog stream emits false whichever button is pressed, so a refused
                    // request ends as false even after opening settings.
                    PermissionUtil.showPermissionDialog(context, dialogMessage)
                }
            }

        }
    }
}
