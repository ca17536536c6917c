/*
 * Keeps a long-running push connection to a GAP hub for the logged-in account, and stores its
 * session state in a shared preference file opened in multi-process mode. Each start command works
 * out the account vid, the start source and the heartbeat period. It wipes stored session data
 * when the vid differs from the stored one, then builds the hub once and starts it. Hub callbacks
 * store the token and its creation time on login or register, and hand notification bodies to
 * PushManager while advancing the stored last sequence. On a session failure they clear an invalid
 * token and restart with a higher attempt count. A timer and each start command record how long
 * the service has been alive through PushManager.
 */
package com.tencent.calvaza.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.esotericsoftware.minlog.Log;
import com.google.common.base.Strings;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.app.AidlService;
import com.tencent.calvaza.deviceutil.DeviceId;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import moai.gap.GAPHub;
import moai.gap.packet.NotifyReq;

import rx.functions.Action1;

@SuppressLint("CommitPrefEdits")
public class PushService extends Service {
    private static final String TAG = "PushService";

    /**
     * Of these result codes, only GAP_RESULT_INVALID_TOKEN is compared against in this class, in
     * onSessionFailed.
     */
    private static final int GAP_RESULT_CONNECT_SUCCESS = 0;
    private static final int GAP_RESULT_CONNECT_FAILED = 10001;
    private static final int GAP_RESULT_INVALID_TOKEN = 10002;
    /**
     * Upper bound in seconds for logging the previous survival time in the constructor.
     */
    private static final int GAP_LIVE_TIME_MAX = 1000000;
    /**
     * startGapHub returns without starting once the attempt count exceeds this, so counts 0, 1 and
     * 2 start the hub and 3 does nothing.
     */
    private static final int MAX_GAP_RETRY = 2;
    private static final short APP_BIZ_TYPE = 4;
    private static final short APP_TERM_TYPE = 2;

    private static final String GAP_NEW_HOST = "gap.push.example";

    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_ACCOUNT_ID = "KEY_ACCOUNT_RESET";
    public static final String KEY_GAP_HEARTBEAT_PERIOD = "KEY_GAP_HEARTBEAT_PERIOD";
    protected static final String GAP_CONNECT_TIME_INVALID = "gap_connect_time_invalid";
    private static final String PREF_KEY_LAST_SEQ = "lastSeq";
    private static final String PREF_KEY_VID = "vid";

    public static final String PREF_KEY_HUB_TOKEN = "hubToken";
    private static final String PREF_KEY_TOKEN_CREATE_TIME = "tokenCreateTime";
    private static final String PREF_KEY_UPDATE_CONFIG_TIME = "update_config_time";

    /**
     * Read by onNotify to tag receive logs; onNotify skips that logging while it is null.
     */
    @Nullable
    private StartFrom connectionStartFrom;
    /**
     * Source of the latest start command; the session login callback reports it.
     */
    private StartFrom mFrom;

    public static enum StartFrom {
        LOGIN, WAKE_UP, ALARM, NETWORK_CHANGED, SYNC_ADAPTER, SCREEN_ON_BROADCAST, SCREEN_OFF_BROADCAST,
        USER_PRESENT_BROADCAST, WAKE_UP_RECEIVER, HW_THROUGH_MSG, JOB_SCHEDULE, TILE, OTHERS
    }

    private static final String prefPush;

    static {
        // Only minlog messages at WARN or above reach the logger installed below, which shifts
        // each level up by one before passing it to WRLog.push and appends the stack trace when
        // there is one.
        Log.set(Log.LEVEL_WARN);
        Log.setLogger(new Log.Logger() {
            @Override
            public void log(int level, final String tag, String s, Throwable throwable) {
                WRLog.push(level + 1, tag, s);
                if (throwable != null) {
                    WRLog.push(level + 1, tag, android.util.Log.getStackTraceString(throwable));
                }
            }
        });
        // The same preference name PushUtils uses, so both read and write one file.
        prefPush = PushManager.getPrefName();
    }

    private SharedPreferences getSharedPreference() {
        // MODE_MULTI_PROCESS is used because this file is shared with other processes.
        return getSharedPreferences(prefPush, Context.MODE_MULTI_PROCESS);
    }

    private GAPHub hub = null;
    private long startTime = System.currentTimeMillis();
    private String userVid = "";

    public PushService() {
        super();
        // Passing 0 returns the previously recorded survival time in milliseconds. For example,
        // 3,600,000 becomes 3600 seconds, which lies within (0, GAP_LIVE_TIME_MAX) and is logged.
        long lastSurvivedTime = PushManager.getInstance().updatePushSurvivedTime(0);
        if (lastSurvivedTime > 0) {
            long lastTime = lastSurvivedTime / 1000;
            if (lastTime > 0 && lastTime < GAP_LIVE_TIME_MAX) {
                WRLog.push(android.util.Log.DEBUG, TAG, "Last push survived:" + lastTime);
            }
        }
    }

    private void clearOldInfo() {
        // Records the current vid and zeroes the token and its creation time, so the next initHub
        // falls back to the account vid as the token.
        getSharedPreference().edit().putString(PREF_KEY_VID, userVid).putLong(PREF_KEY_HUB_TOKEN, 0l).putInt(PREF_KEY_TOKEN_CREATE_TIME, 0).apply();
    }

    private GAPHub initHub(final int time, final StartFrom from, final int gapHeartbeatPeriod) {
        long hubToken = getSharedPreference().getLong(PREF_KEY_HUB_TOKEN, 0);
        int tokenCreateTime = getSharedPreference().getInt(PREF_KEY_TOKEN_CREATE_TIME, 0);
        int lastSeq = getSharedPreference().getInt(PREF_KEY_LAST_SEQ, 0);

        // without a stored token, fall back to the account vid
        if (hubToken == 0) {
            // The vid must be a numeric string, otherwise Long.parseLong throws
            // NumberFormatException and the hub is not built.
            hubToken = Long.parseLong(AccountManager.getInstance().getCurrentLoginAccountVid());
        }
        GAPHub.GAPHubConfig config = new GAPHub.GAPHubConfig();
        // A period of zero or less, such as the -1 default from onStartCommand, leaves the
        // config's own keep-alive value in place.
        if (gapHeartbeatPeriod > 0) {
            config.setKeepAliveTCP(gapHeartbeatPeriod);
        }
        WRLog.push(android.util.Log.INFO, TAG, "initHub: hubToken = " + hubToken + ", tokenCreateTime = " + tokenCreateTime);

        // The hub resumes from the stored token, token creation time and last sequence. The
        // callback below captures the attempt count and start source this hub was built with.
        return new GAPHub(hubToken, tokenCreateTime, lastSeq, APP_BIZ_TYPE, APP_TERM_TYPE, new GAPHub.GAPHubCallback() {
            // Zero or more while a connection is up, -1 otherwise; onDisconnect only touches the
            // invalid flag when a connect was seen.
            long connectedStamp = -1L;

            @Override
            public void connected() {
                WRLog.push(android.util.Log.INFO, TAG, "connected");
                connectedStamp = System.currentTimeMillis();
            }

            @Override
            public void onDisconnect() {
                // Resets the shared invalid flag to false only when it is currently set and a
                // connect happened before this disconnect.
                if (connectedStamp > 0 && PushUtils.isGapConnectTimeLogInvalid(PushService.this)) {
                    PushUtils.recordGapConnectTimeLogInvalid(PushService.this, false);
                }
                connectedStamp = -1;
            }

            @Override
            public String onDNSLookup(String host) {
                return host;
            }

            @Override
            public void onNetworkError(Throwable e) {
            }

            @Override
            public void onSessionLogin(GAPHub gapHub, long hubToken, Date tokenCreateTime) {
                WRLog.push(android.util.Log.INFO, TAG, "onSessionLogin, seq:" + sharedPreferenceOf(PushService.this).getInt(PREF_KEY_LAST_SEQ, 0));
                // Both login and register persist the new token and upload it to the server.
                rebindToken(PushService.this, hubToken, tokenCreateTime);
                PushDelayReporter.getInstance().refreshGapLogin(WRApplicationContext.sharedContext());
                PushDelayReporter.getInstance().reportGapLogin(getFrom(PushService.this));
                NoPushReporter.getInstance().reportNoPush(WRApplicationContext.sharedContext(), getFrom(PushService.this));
            }


            @Override
            public void onSessionRegister(GAPHub gapHub, long hubToken, Date tokenCreateTime) {
                WRLog.push(android.util.Log.INFO, TAG, "onSessionRegister token:" + hubToken);
                rebindToken(PushService.this, hubToken, tokenCreateTime);
            }

            @Override
            public int onNotify(GAPHub hub, SortedSet<NotifyReq.Notify> notifies) {
                NoPushReporter.getInstance().refreshLastReceived(WRApplicationContext.sharedContext());
                // Starts from the stored sequence so the returned value never goes below what was
                // already stored.
                int lastSeq = sharedPreferenceOf(PushService.this).getInt(PREF_KEY_LAST_SEQ, 0);
                for (NotifyReq.Notify notify : notifies) {
                    ByteBuffer buffer = ByteBuffer.wrap(notify.getBody());
                    try {
                        // Decodes the body bytes with the platform default charset.
                        String result = new String(buffer.array(), buffer.position(), buffer.limit());
                        android.util.Log.e(TAG, "parse ret : " + result);
                        PushManager.handleGapPush(result, notify.getSeq());
                        // Keeps the highest sequence seen, so out-of-order seqs such as 7 then 5
                        // still leave 7.
                        lastSeq = Math.max(lastSeq, notify.getSeq());
                    } catch (Exception e) {
                        WRLog.push(android.util.Log.ERROR, TAG, "exception: %s", e.getMessage());
                        WRLog.assertLog(TAG, "parse push message failed.", e);
                        // Stops at the first body that fails. Later notifies in this set are not
                        // handled, and the sequence stays at the last one handled before it.
                        break;
                    }
                }
                if (getConnectionStartFrom(PushService.this) != null) {
                    OsslogCollect.logPushReceive(getConnectionStartFrom(PushService.this));
                }

                // Zero means nothing was stored and nothing handled, so no write happens. commit
                // writes synchronously before the value is returned to the hub.
                if (lastSeq > 0) {
                    sharedPreferenceOf(PushService.this).edit().putInt(PREF_KEY_LAST_SEQ, lastSeq).commit();
                    WRLog.push(android.util.Log.INFO, TAG, "Seq was updated:" + lastSeq);
                }
                return lastSeq;
            }

            @Override
            public void onSessionFailed(int errCode) {
                WRLog.push(android.util.Log.INFO, TAG, "onSessionFailed, result:" + errCode);
                if (errCode == GAP_RESULT_INVALID_TOKEN) {
                    // An invalid token is wiped so the retry builds its login from the account
                    // vid.
                    clearStoredInfo(PushService.this);
                }
                WRLog.log(android.util.Log.ERROR, TAG, "onSessionFailed(): " + errCode);
                // Retries with the attempt count this hub was built with plus one, and -1 as
                // heartbeat period; startGapHub reuses the existing hub instance.
                restartGapHub(PushService.this, (time + 1), from, -1);
            }
        }, config, GAP_NEW_HOST);
    }

    @SuppressLint("ApplySharedPref")
    private void logConnectPerDay() { // uploads the stored hub token at most once a day
        SharedPreferences prefs = getSharedPreference();
        long lastReportTime = prefs.getLong(PREF_KEY_UPDATE_CONFIG_TIME, 0);
        long current = System.currentTimeMillis();
        // Returns while less than a day has passed. For example, a report 23 hours ago returns
        // here, while one 25 hours ago goes on.
        if (current - lastReportTime < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        long hubToken = prefs.getLong(PREF_KEY_HUB_TOKEN, 0);
        // Nothing is uploaded without a stored positive token.
        if (hubToken <= 0) {
            return;
        }
        // The time is committed before the upload, so a failed upload is not retried until the
        // next day.
        prefs.edit().putLong(PREF_KEY_UPDATE_CONFIG_TIME, current).commit();
        uploadNewGapToken(hubToken);
    }

    private void rebindPushToken(long hubToken, Date tokenCreateTime) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        // An empty vid leaves the previously stored vid unchanged.
        if (!Strings.isNullOrEmpty(userVid)) {
            editor.putString(PREF_KEY_VID, userVid);
        }
        // The creation time is stored as whole seconds in an int, matching how initHub reads it
        // back.
        editor.putLong(PREF_KEY_HUB_TOKEN, hubToken).putInt(PREF_KEY_TOKEN_CREATE_TIME, (int) (tokenCreateTime.getTime() / 1000)).apply();
        uploadNewGapToken(hubToken);
    }

    private void startGapHub(final int time, final StartFrom from, final int gapHeartbeatPeriod) {
        if (time > MAX_GAP_RETRY) {
            return;
        }
        WRLog.log(android.util.Log.DEBUG, TAG, "startGapHub time = " + time);
        // The hub is built only once per service instance; later starts and retries reuse it,
        // along with the attempt count and source captured at build time.
        if (hub == null) {
            hub = initHub(time, from, gapHeartbeatPeriod);
        }
        WRLog.push(android.util.Log.DEBUG, TAG, "start gap:" + hub.start(new GAPHub.StartCallback() {
            @Override
            public void onResult(Result result, Throwable e) {
                WRLog.push(android.util.Log.DEBUG, TAG, "start gap result:%s,e:%s,from:%s", result, e, from);
                WRLog.assertLog(TAG, e);
            }

            @Override
            public void onBeginConnect() {
            }

            @Override
            public void onBeginReConnect() {
            }
        }));
    }

    private void startRecordTimer() {
        Timer timer = new Timer();
        // First runs 5 seconds after creation, then every 5 minutes, for the life of the process.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshSurvivedTime(PushService.this);
            }
        }, TimeUnit.SECONDS.toMillis(5), TimeUnit.MINUTES.toMillis(5));
    }

    private void updateSurvivedTime() {
        // Elapsed milliseconds since this service object was created.
        long survivedTime = System.currentTimeMillis() - startTime;
        PushManager.getInstance().updatePushSurvivedTime(survivedTime);
    }

    private void uploadNewGapToken(long token) {
        // The result is ignored on success, and a failure is only logged.
        WRKotlinService.of(AidlService.class).uploadNewGapToken(token, DeviceId.INSTANCE.get(this)).subscribe(new Action1<BooleanResult>() {
            @Override
            public void call(BooleanResult booleanResult) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                WRLog.push(android.util.Log.INFO, TAG, "new gap update config failed:" + e);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        WRLog.push(android.util.Log.INFO, TAG, "onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WRLog.push(android.util.Log.INFO, TAG, "onConfigurationChanged %s", newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WRLog.push(android.util.Log.INFO, TAG, "onCreate");
        startRecordTimer();
    }

    @Override
    public void onDestroy() {
        WRLog.push(android.util.Log.INFO, TAG, "onDestroy");
        super.onDestroy();
        // Ends the whole process after the service is destroyed, which also stops the survival
        // timer.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onLowMemory() {
        WRLog.push(android.util.Log.INFO, TAG, "onLowMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, falls back to the current
        // account's vid, source OTHERS and heartbeat -1.
        userVid = intent != null ? intent.getStringExtra(KEY_ACCOUNT_ID) : AccountManager.getInstance().getCurrentLoginAccountVid();
        mFrom = intent == null ? StartFrom.OTHERS : (StartFrom) intent.getSerializableExtra(KEY_FROM);
        int gapHeartbeatPeriod = intent != null ? intent.getIntExtra(KEY_GAP_HEARTBEAT_PERIOD, -1) : -1;
        String prevVid = getSharedPreference().getString(PREF_KEY_VID, "");
        // Old session data is only cleared before the hub exists and when a non-empty vid differs
        // from the stored one, so a new account does not reuse the previous token.
        if (hub == null && !Strings.isNullOrEmpty(userVid) && !userVid.equals(prevVid)) {
            clearOldInfo();
        }
        boolean hasLoginAccount = AccountManager.hasLoginAccount();
        WRLog.push(android.util.Log.INFO, TAG, "Register from:" + mFrom);
        WRLog.push(android.util.Log.INFO, TAG, "onStartCommand flags: %s, startId: %s, hasAccount: %s, resetAccount: %s, hub: %s", flags, startId, hasLoginAccount, userVid, hub);
        if (!hasLoginAccount) {
            // Without a login account no hub is started, and the system is asked to redeliver this
            // intent if the process is killed.
            return START_REDELIVER_INTENT;
        }
        logConnectPerDay();
        // Each start command begins at attempt 0.
        startGapHub(0, mFrom, gapHeartbeatPeriod);
        updateSurvivedTime();
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        WRLog.push(android.util.Log.INFO, TAG, "onTrimMemory %d", level);
    }

    /**
     * The static helpers below are how the hub and timer callbacks reach this service's private
     * members and state.
     */
    static void clearStoredInfo(PushService service) {
        service.clearOldInfo();
    }

    static SharedPreferences sharedPreferenceOf(PushService service) {
        return service.getSharedPreference();
    }

    static void rebindToken(PushService service, long hubToken, Date tokenCreateTime) {
        service.rebindPushToken(hubToken, tokenCreateTime);
    }

    static void restartGapHub(PushService service, int time, StartFrom from, int gapHeartbeatPeriod) {
        service.startGapHub(time, from, gapHeartbeatPeriod);
    }

    static StartFrom getFrom(PushService service) {
        return service.mFrom;
    }

    static void refreshSurvivedTime(PushService service) {
        service.updateSurvivedTime();
    }

    /**
     * Stays null unless connectionStartFrom is assigned, which nothing in this class does.
     */
    static StartFrom getConnectionStartFrom(PushService service) {
        return service.connectionStartFrom;
    }
}
