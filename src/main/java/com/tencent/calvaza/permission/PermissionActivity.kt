/*
 * Lets any Context request runtime permissions by routing them through an Activity that
 * RxPermissions can use. The companion's request checks the permissions first. If any permission
 * is missing, request stores the list in the static config, replaces publishSubject and starts
 * this activity with order 1, then returns that subject to the caller. onCreate requests the
 * stored list, forwards the result and completion into publishSubject, and finishes the activity.
 * Because config and publishSubject are single static instances, only the most recent request's
 * subject receives results.
 */
package com.tencent.calvaza.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import java.util.Collections
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.Subscriber
import rx.subjects.PublishSubject

class PermissionActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        val rxPermissions = RxPermissions(this)
        rxPermissions.setLogging(true)

        val order = intent.getIntExtra("order", 0)
        // A recreated activity takes its list from the bundle written in onSaveInstanceState
        // rather than from the static config.
        if (savedInstanceState != null) {
            config.permissions = savedInstanceState.getStringArrayList("key_original_permission")
        }
        // Only order 1, which startActivity passes from request, triggers a request. Any other
        // value, including the default 0, makes onCreate do nothing further.
        if (order == 1) {
            val permissionArrayList = config.permissions
            if (permissionArrayList != null && permissionArrayList.size > 0) {
                val permissions = permissionArrayList.toTypedArray()
                rxPermissions
                        .request(*permissions)
                        .onErrorReturn { e ->
                            WRLog.log(Log.ERROR, TAG, "request permission error", e)
                            // A request error is logged, shown as a toast and turned into a single
                            // false value, so the subject sees a denial rather than onError.
                            Toasts.s("权限设置失败")
                            false
                        }
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {
                                finish()
                                publishSubject.onCompleted()
                            }

                            override fun onError(throwable: Throwable) {
                                finish()
                                publishSubject.onError(throwable)
                            }

                            override fun onNext(permit: Boolean) {
                                publishSubject.onNext(permit)
                            }
                        })
            } else {
                // An empty or null list completes the subject without emitting anything, so the
                // caller of request gets no value.
                publishSubject.onCompleted()
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("key_original_permission", config.permissions)
    }

    /**
     * Holds the pending permission list that is shared between request and onCreate. reset clears
     * the list in place instead of replacing it.
     */
    private class Config {
        var permissions: ArrayList<String>? = ArrayList()

        fun reset() {
            if (permissions != null) {
                permissions!!.clear()
            }
        }
    }

    companion object {
        private val TAG = "PermissionActivity"
        private val config = Config()
        private var publishSubject = PublishSubject.create<Boolean>()

        private fun startActivity(context: Context, orderCode: Int) {
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtra("order", orderCode)
            context.startActivity(intent)
        }

        @JvmStatic
        fun request(context: Context, vararg permissions: String): Observable<Boolean> {
            // Permissions that are already granted short-circuit to a single true, and no activity
            // starts. For example, request(ctx, CAMERA) with CAMERA granted emits true and
            // completes. Any error in the chain is logged and becomes false.
            return Observable.just(PermissionUtil.isGranted(context, *permissions))
                    .flatMap({ permit ->
                        if (permit) {
                            Observable.just(true)
                        } else {
                            config.reset()
                            // A fresh subject is created for each request, so an earlier subject
                            // that has already completed does not end this one.
                            publishSubject = PublishSubject.create()
                            Collections.addAll(config.permissions, *permissions)
                            startActivity(context, 1)
                            publishSubject
                        }
                    })
                    .doOnError { e ->
                        WRLog.log(Log.ERROR, TAG, "request permission error", e)
                    }
                    .onErrorReturn { false }
        }

        /**
         * A true result from request passes through as true. A false result opens PermissionUtil's
         * settings dialog and continues with that dialog's stream.
         */
        fun requestEssentialPermission(context: Context, dialogMessage: String?, vararg permissions: String): Observable<Boolean> {
            return PermissionActivity.request(context, *permissions)
                    .flatMap({ permit ->
                        if (permit) {
                            if (!PermissionUtil.isGranted(context, *permissions)) {
                                WRLog.init(context, "calvaza", "wr.log", ModuleContext.config.DEBUG)
                                // request essential permission granted.
                                WRLog.log(Log.VERBOSE, TAG, "request essential permission granted")
                            }
                            Observable.just(true)
                        } else {
                            PermissionUtil.showPermissionDialog(context, dialogMessage)
                        }
                    })
        }

    }

}
