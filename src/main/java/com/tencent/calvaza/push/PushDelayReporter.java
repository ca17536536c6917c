/*
 * Keeps a rolling record of recent login times and reports push delivery delay to the oss log.
 * refreshGapLogin prepends the current time to a string of fixed-width entries in a multi-process
 * SharedPreferences file. For pushes delayed by at least MIN_DELAY_HOUR hours, reportPushDelay
 * counts how many recorded logins fall between the send time and the receive time. Both methods do
 * their preference work on the background scheduler and drop errors by completing empty.
 */
package com.tencent.calvaza.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.calvaza.push.feature.FeatureGapLogin;
import com.tencent.calvaza.push.feature.PushDelayReportFeature;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import moai.feature.Features;

import rx.Observable;
import rx.functions.Func1;

public class PushDelayReporter {
    public static final String SHARE_PREFS_NAME = "gap_login";
    private static final String GAP_LOGIN_KEY = "session_loginTimes";
    /**
     * Width of one entry. Entries are written as String.valueOf of a millisecond timestamp and
     * read back as exactly this many characters.
     */
    private static final int ITEM_LENGTH = 13;
    private static final int MAX_RECORD_SAVED = 50;
    /**
     * Default minimum delay in hours. It is replaced by the PushDelayReportFeature value when that
     * value can be read, and negative values become 0.
     */
    private static int MIN_DELAY_HOUR = 12;
    private static PushDelayReporter instance = new PushDelayReporter();

    public PushDelayReporter() {
        try {
            // If the feature value cannot be cast to Integer, the exception is swallowed and the
            // previous value is kept.
            MIN_DELAY_HOUR = (Integer) Features.get(PushDelayReportFeature.class);
            if (MIN_DELAY_HOUR < 0)
                MIN_DELAY_HOUR = 0;
        } catch (Exception ignored) {
        }
    }

    public static PushDelayReporter getInstance() {
        return instance;
    }

    private SharedPreferences getSharePref(Context context) {
        return context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void refreshGapLogin(final Context context) {
        // maxLen is 13 × 50 = 650 characters.
        final int maxLen = ITEM_LENGTH * MAX_RECORD_SAVED;
        // trim is how far the stored string exceeds 650 characters; for example, 663 characters
        // (51 entries) give a trim of 13.
        Observable.just((getSharePref(context).getString(GAP_LOGIN_KEY, "").length()) - maxLen)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer trim) {
                        String record = getSharePref(context).getString(GAP_LOGIN_KEY, "");
                        if (trim > 0) {
                            // Cuts from the end, where the oldest entries sit because new ones are
                            // prepended. The string is trimmed to 650 characters before the new
                            // stamp is added, so it settles at 51 entries.
                            record = record.substring(0, record.length() - trim);
                        }
                        return record;
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A length not divisible by 13 is treated as a damaged record, and the
                        // string restarts with only the new stamp.
                        if (s.length() % ITEM_LENGTH != 0) {
                            s = "";
                        }
                        long curStamp = System.currentTimeMillis();
                        getSharePref(context).edit().putString(GAP_LOGIN_KEY, String.valueOf(curStamp) + s).apply();
                        return true;
                    }
                })
                .onErrorResumeNext(Observable.<Boolean>empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe();
    }

    public void reportGapLogin(PushService.StartFrom form) {
        int reportType = (Integer) Features.get(FeatureGapLogin.class);
        // Feature values 1 and 3 enable this log; a null start source is reported as "default".
        if (reportType == 1 || reportType == 3) {
            String from = form != null ? form.name() : "default";
            OsslogCollect.osslogGapLoginInfo(from, System.currentTimeMillis(), 1);
        }
    }

    public void reportPushDelay(final Context context, final String channel, final PushMessage msg) {
        if (msg == null) {
            return;
        }
        // Without a positive send time, no delay can be computed.
        if (msg.getPushX() <= 0) {
            return;
        }
        final long pushSendStamp = msg.getPushX();
        final long pushReceiveStamp = System.currentTimeMillis();

        //discard too long delay
        int delay = (int) ((pushReceiveStamp - pushSendStamp) / 3600 / 1000);
        // The delay is measured in whole hours: a gap of 90,000,000 ms gives 25. Anything over 720
        // hours (30 days) is dropped.
        if (delay > 720) {
            return;
        }
        // Delays shorter than the minimum are not reported at all.
        if (delay < MIN_DELAY_HOUR) {
            return;
        }

        // Only the two gap channels get a login count; other channels report a count of 0 and no
        // stamps.
        if ("gap".equals(channel) || "newgap".equals(channel)) {
            Observable.just(getSharePref(context).getString(GAP_LOGIN_KEY, ""))
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            StringBuilder loginLog = new StringBuilder();
                            int count = 0;
                            for (int i = 0, loop = s.length() / ITEM_LENGTH; i < loop; i++) {
                                // convert returns 0 for slices it cannot parse, so those entries
                                // are skipped.
                                long loginStamp = convert(s.substring(i * ITEM_LENGTH, (i + 1) * ITEM_LENGTH));
                                if (loginStamp <= 0) {
                                    continue;
                                }
                                // Only logins strictly after sending and strictly before receipt
                                // are counted.
                                if (loginStamp <= pushSendStamp) {
                                    continue;
                                }
                                if (loginStamp >= pushReceiveStamp) {
                                    continue;
                                }
                                // Every matching login is counted, but only the first three in
                                // stored order (newest first) are appended, with no separator
                                // between them.
                                if (++count <= 3) {
                                    loginLog.append(loginStamp);
                                }
                            }
                            OsslogCollect.osslogPushReceive(channel, msg, count, loginLog.toString());
                            return true;
                        }
                    })
                    .onErrorResumeNext(Observable.<Boolean>empty())
                    .subscribeOn(WRSchedulers.background())
                    .subscribe();
        } else {
            OsslogCollect.osslogPushReceive(channel, msg, 0, "");
        }
    }

    /**
     * Returns 0 for any text that Long.parseLong rejects.
     */
    private long convert(String s) {
        long duration = 0;
        try {
            duration = Long.parseLong(s);
        } catch (Exception ignored) {
        }
        return duration;
    }

}
