/*
 * Tracks when a push was last received and reports gaps. refreshLastReceived writes the current
 * time into a multi-process preference file. reportNoPush waits five seconds, then reads that time
 * and may log a gap-login event, an hours-without-push event, or both. A stored time of 0 means
 * nothing was ever recorded, and nothing is reported.
 */
package com.tencent.calvaza.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.calvaza.push.feature.FeatureGapLogin;
import com.tencent.calvaza.push.feature.NoPushIntervalFeature;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.concurrent.TimeUnit;

import moai.feature.Features;

import rx.Observable;
import rx.functions.Action1;

public class NoPushReporter {
    private static final String LAST_RECEIVED_PUSH = "last_received";
    /**
     * The single instance is created eagerly when the class loads.
     */
    private static volatile NoPushReporter instance = new NoPushReporter();
    private static final int WAIT_CHECK_SECOND = 5;
    /**
     * This is read once from the feature switch when the class loads and is raised to at least 1
     * hour.
     */
    private static int MIN_NO_PUSH_HOUR;

    static {
        // The feature value is cast to Integer, so it must be an Integer.
        MIN_NO_PUSH_HOUR = (Integer) Features.get(NoPushIntervalFeature.class);
        if (MIN_NO_PUSH_HOUR < 1) MIN_NO_PUSH_HOUR = 1;
    }

    private NoPushReporter() {
    }

    public static NoPushReporter getInstance() {
        return instance;
    }

    private SharedPreferences getSharePref(Context context) {
        return context.getSharedPreferences("gap_login", Context.MODE_MULTI_PROCESS);
    }

    private void reportNoPushInfo(PushService.StartFrom startFrom, long latest) {
        // Elapsed milliseconds are turned into whole hours, rounding down. For example, 50 hours
        // gives 2 days and is reported. 2500 hours gives 104 days, which is over 100, so it is
        // dropped.
        int hours = (int) (((System.currentTimeMillis() - latest) / 1000) / 3600);
        if (hours < MIN_NO_PUSH_HOUR) return;
        int days = hours / 24;
        if (days > 100) return;
        OsslogCollect.osslogGapNoPush(startFrom != null ? startFrom.name() :
                "default", hours);
    }

    private void reportGapLogin(PushService.StartFrom startFrom, long latest) {
        // A push recorded less than five seconds ago, such as one received during the timer wait,
        // skips this report.
        if ((System.currentTimeMillis() - latest) < WAIT_CHECK_SECOND * 1000) return;
        int gapLoginStatus = (int) Features.get(FeatureGapLogin.class);
        // The event is logged only for the two listed feature values.
        if (gapLoginStatus == 2 || gapLoginStatus == 3) {
            OsslogCollect.osslogGapLoginInfo(startFrom != null ? startFrom.name() :
                    "default", System.currentTimeMillis(), 2);
        }
    }

    public void refreshLastReceived(Context context) {
        getSharePref(context).edit().putLong(LAST_RECEIVED_PUSH, System.currentTimeMillis()).apply();
    }

    public void reportNoPush(final Context context, final PushService.StartFrom startFrom) {
        // In RxJava 1, timer runs on the computation scheduler, so this check runs off the
        // caller's thread.
        Observable.timer(WAIT_CHECK_SECOND, TimeUnit.SECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long latest = getSharePref(context).getLong(LAST_RECEIVED_PUSH, 0);
                        // A 0 value, the default here, means no push was ever recorded, so neither
                        // report runs.
                        if (latest == 0) return;
                        reportGapLogin(startFrom, latest);
                        reportNoPushInfo(startFrom, latest);
                    }
                }).onErrorResumeNext(Observable.<Long>empty()).subscribe();
    }
}
