/*
 * Routes raw push payload strings into parsed PushMessage objects, logging, delay reports and
 * notification dispatch, and persists the related pending state: stored message ids with a
 * counter, follow ids, like-rank ids, per-book update messages, the last notification item and the
 * push-survived timestamp. All of that state lives in one SharedPreferences file picked by
 * getPrefName, so the main process and other processes each keep their own copy. Ordered lists are
 * stored as JSON strings, while unordered ids use string sets. The same class starts the push
 * service with account and heartbeat extras. On logout it unbinds the hub token, stops the service
 * and can then hand over to the login service.
 */
package com.tencent.calvaza.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountServiceKt;
import com.tencent.calvaza.loginservice.model.LoginService;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.modulecontext.ProcessManager;
import com.tencent.calvaza.push.feature.FeatureGapHeartBeatPeriod;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import moai.core.utilities.string.StringExtention;
import moai.feature.Features;
import moai.io.Hashes;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;

public class PushManager {
    /**
     * The preference file names and keys below are shared by every read and write helper, so
     * renaming one orphans data already saved under the old name.
     */
    private final static String PREF_PUSH_MAIN = "push_main";
    private final static String PREF_PUSH_OTHER = "push_other";
    /**
     * Public so other code can open the same file; unregister reads "hubToken" from this file in
     * every process, unlike the per-process file returned by getPrefName.
     */
    public final static String PREF_PUSH_GAP = "push";
    private final static String PREF_MESSAGE_KEY = "message";
    private final static String PREF_FOLLOW_KEY = "follow";
    private final static String PREF_MESSAGE_COUNT = "msgcount";
    private final static String PREF_NOTIF_KEY = "notif";
    private final static String PREF_LIKE_RANK = "likerank";
    private static final String PREF_PUSH_SURVIVED_TIME_KEY = "push_survived";

    public static final String PUSH_TYPE_CALVAZA = "gap";
    public static final String PUSH_TYPE_NEW_CALVAZA = "newgap";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final PushManager _instance = new PushManager();

    private static final String TAG = "PushManager";

    public static PushManager getInstance() {
        return _instance;
    }

    /**
     * Returns silently on an empty string or a payload PushMessage.parse rejects; only a parsed
     * message reaches the delay reporter.
     */
    public static void dealAndReportMessage(Context context, String message, String pushSource) {
        if (Strings.isNullOrEmpty(message)) {
            return;
        }

        PushMessage pushMessage = PushMessage.parse(message);
        if (pushMessage == null) {
            return;
        }
        PushDelayReporter.getInstance().reportPushDelay(context, pushSource, pushMessage);
    }

    /**
     * Dispatch runs before reporting, and each path parses the string on its own, so the
     * PushMessage given to the delay reporter never carries the seq that handlePush sets.
     */
    public static void handleGapPush(String message, int seq) {
        handlePush(message, seq, "newgap");
        reportGapMessage(ModuleContext.INSTANCE.getApp().getContext(), message, "newgap");
    }

    /**
     * Seq is copied onto the parsed message before logging and dispatch so that downstream
     * notification code can read it. Empty or unparseable text stops here without any log entry.
     */
    public static void handlePush(String message, int seq, String pushSource) {
        if (Strings.isNullOrEmpty(message)) {
            return;
        }
        final PushMessage pmsg = PushMessage.parse(message);
        if (pmsg == null) return;
        pmsg.setSeq(seq);
        WRLog.push(2, TAG, "parse notify: %s, seq: %d, channel: %s", message, Integer.valueOf(seq), pushSource);
        OsslogCollect.logXgGapPush(pushSource, pmsg.getPushX());
        _instance.handlePushMessage(pmsg, message, pushSource);
    }

    public static void reportGapMessage(Context context, String message, String pushSource) {
        dealAndReportMessage(context, message, pushSource);
    }

    /**
     * Unregisters first, then chains on the resulting config. A manual logout passes it to
     * LoginService.doLogout, while any other logout re-emits it unchanged. The config may be null
     * when no hub token was stored or unbinding failed.
     */
    public Observable<UpdateConfig> logout(boolean isLogoutManually) {
        return unregister(ModuleContext.INSTANCE.getApp().getContext())
                .toObservable().flatMap(new Func1<UpdateConfig, Observable<? extends UpdateConfig>>() {
                    @Override
                    public Observable<? extends UpdateConfig> call(UpdateConfig updateConfig) {
                        if (isLogoutManually) {
                            return LoginService.INSTANCE.doLogout(updateConfig);
                        }
                        return Observable.just(updateConfig);
                    }
                });
    }

    /**
     * A stored hubToken of 0 means nothing was bound, so the Single emits null without a network
     * call. Otherwise the PushService is stopped and "msgkey" removed only after the server
     * answers. Any error is turned into a null emission, so callers such as logout continue either
     * way.
     */
    public Single<UpdateConfig> unregister(final Context context) {
        final SharedPreferences sp = ModuleContext.INSTANCE.getApp().getContext().getSharedPreferences(PREF_PUSH_GAP, Context.MODE_PRIVATE);
        final long hubToken = sp.getLong("hubToken", 0L);
        if (hubToken != 0L) {
            return AccountServiceKt.accountService().unbindHubToken(hubToken).doOnNext(new Action1<UpdateConfig>() {
                @Override
                public void call(UpdateConfig config) {
                    // Only the given context is used to stop the service; the preferences always
                    // come from the application context.
                    PushManager.getInstance().stopPushService(context, PushService.class);
                    sp.edit().remove("msgkey").apply();
                }
            }).onErrorResumeNext(Observable.just(null)).toSingle();
        }
        return Single.just(null);
    }

    /**
     * The list keeps duplicates and order, and the counter grows by one per call. Two saves of the
     * same id therefore give a list of two entries and a count of 2.
     */
    public void saveMessage(String msg) {
        addToList(PREF_MESSAGE_KEY, msg);
        incrementMessageCount();
    }

    /**
     * Stored as a string set, so saving the same id twice leaves a single entry.
     */
    public void saveFollow(String vid) {
        addToSet(PREF_FOLLOW_KEY, vid);
    }

    /**
     * Each book gets its own JSON list under "upbook" followed by the id, e.g. bookId "42" is
     * stored under "upbook42".
     */
    public void addBookUpdateMsg(String bookId, String message) {
        addToList(generateUpdateKey(bookId), message);
    }

    public void saveLikeRankMessage(String likeVid) {
        addToSet(PREF_LIKE_RANK, likeVid);
    }

    /**
     * clearSet just removes the key, so it works for this JSON list key as well as for real string
     * sets.
     */
    public void clearBookUpdateMsg(String bookId) {
        clearSet(generateUpdateKey(bookId));
    }

    public List<String> getBookUpdateMsg(String bookId) {
        return getList(generateUpdateKey(bookId));
    }

    public List<String> getMessage() {
        return getList(PREF_MESSAGE_KEY);
    }

    public Set<String> getFollow() {
        return getSet(PREF_FOLLOW_KEY);
    }

    public Set<String> getLikeRank() {
        return getSet(PREF_LIKE_RANK);
    }

    /**
     * For each stored id it cancels the notification whose id is Hashes.BKDRHashInt of that id,
     * then drops the list and the counter. An empty store leaves the counter untouched.
     */
    public void clearAllMessage() {
        final List<String> vids = getMessage();
        if (vids != null && !vids.isEmpty()) {
            NotificationManager manager = (NotificationManager) ModuleContext.INSTANCE.getApp().getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            for (String vid : vids) {
                if (Strings.isNullOrEmpty(vid)) continue;
                manager.cancel(Hashes.BKDRHashInt(vid));
            }
            clearSet(PREF_MESSAGE_KEY);
            clearMessageCount();
        }

    }

    /**
     * Follow notifications are cancelled with ids from NotificationHelper.computeNotifId(FOLLOW,
     * vid), not the plain hash used for messages. The shared message counter is reset here too.
     */
    public void clearAllFollowMessage() {
        final Set<String> vidSet = getFollow();
        if (vidSet != null && !vidSet.isEmpty()) {
            NotificationManager manager = (NotificationManager) ModuleContext.INSTANCE.getApp().getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            for (String vid : vidSet) {
                if (Strings.isNullOrEmpty(vid)) continue;
                manager.cancel(NotificationHelper.computeNotifId(NotifyType.FOLLOW, vid));
            }
            clearSet(PREF_FOLLOW_KEY);
            clearMessageCount();
        }
    }

    public void clearLikeRank() {
        clearSet(PREF_LIKE_RANK);
    }

    public void clearMessage(String vid) {
        List<String> vids = Lists.newArrayList(vid);
        clearMessage(vids);
    }

    /**
     * Rebuilds the stored list without the given ids and without empty entries, cancelling one
     * notification per matching stored entry. For example, stored [a, b, a] and vids [a] cancel a
     * twice, keep [b] and reset the count to zero. If nothing remains, addList deletes the key.
     */
    public void clearMessage(List<String> vids) {
        if (vids == null || vids.isEmpty()) return;
        final List<String> storedVids = getMessage();
        if (storedVids == null || storedVids.isEmpty()) return;
        final NotificationManager manager = (NotificationManager) ModuleContext.INSTANCE.getApp().getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        final ArrayList<String> remains = new ArrayList<>();
        for (String storedVid : storedVids) {
            // Empty stored entries are dropped from the rewritten list even when they match
            // nothing.
            if (Strings.isNullOrEmpty(storedVid)) continue;

            boolean needRemove = false;
            for (String vid : vids) {
                if (StringExtention.equals(vid, storedVid)) {
                    manager.cancel(Hashes.BKDRHashInt(storedVid));
                    needRemove = true;
                    break;
                }
            }
            if (!needRemove) {
                remains.add(storedVid);
            }
        }
        addList(PREF_MESSAGE_KEY, remains);
        // The counter is reset rather than reduced, even when only some entries were removed.
        clearMessageCount();
    }

    private String generateUpdateKey(String bookId) {
        return "upbook" + bookId;
    }

    /**
     * A missing key, an empty string or a null parse result all become a new empty list, so
     * callers never get null back.
     */
    private List<String> getList(String key) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        final String json = sharedPreferences.getString(key, "");
        if (Strings.isNullOrEmpty(json)) {
            return new ArrayList<>();
        }

        final List<String> list = JSON.parseArray(json, String.class);
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Returns the instance from getStringSet directly; callers must treat it as read-only, since
     * Android forbids changing that set.
     */
    private Set<String> getSet(String key) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(key, new TreeSet<String>());
    }

    /**
     * A null or empty list removes the key rather than storing "[]", so getList sees the same
     * empty result either way.
     */
    private void addList(String key, List<String> list) {
        if (list == null || list.isEmpty()) {
            clearSet(key);
            return;
        }
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, JSON.toJSONString(list)).apply();
    }

    /**
     * Read, append, write back: a missing key starts from "[]", and a null parse result starts a
     * fresh list.
     */
    private void addToList(String key, String msg) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        final String json = sharedPreferences.getString(key, "[]");
        List<String> list = JSON.parseArray(json, String.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(msg);
        sharedPreferences.edit().putString(key, JSON.toJSONString(list)).apply();
    }

    private void clearSet(String key) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).apply();
    }

    private void addToSet(String key, String val) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // the set returned by getStringSet must not be modified, so work on a copy
        final Set<String> set = new TreeSet<>(sharedPreferences.getStringSet(key, new TreeSet<String>()));
        set.add(val);

        editor.putStringSet(key, set).apply();
    }

    /**
     * Adds one to the stored count, which starts at 0 when absent.
     */
    private void incrementMessageCount() {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);

        final int count = sharedPreferences.getInt(PREF_MESSAGE_COUNT, 0);
        sharedPreferences.edit().putInt(PREF_MESSAGE_COUNT, count + 1).apply();
    }

    public int getMessageCount() {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);

        return sharedPreferences.getInt(PREF_MESSAGE_COUNT, 0);
    }

    private void clearMessageCount() {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(PREF_MESSAGE_COUNT).apply();
    }

    /**
     * Only one item is kept; each call replaces the previous one as a JSON string.
     */
    public void updateNotif(NotificationItem item) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PREF_NOTIF_KEY, JSON.toJSONString(item)).apply();
    }

    /**
     * Removes the stored item only when its seq equals the given one. A clear for an older seq
     * therefore leaves a newer stored item in place.
     */
    public void clearNotif(long seq) {
        final NotificationItem notifItem = getNotifItem();
        if (notifItem != null && notifItem.getSeqX() == seq) {
            final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                    getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
            sharedPreferences.edit().remove(PREF_NOTIF_KEY).apply();
        }
    }

    public void clearAllNotif() {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(PREF_NOTIF_KEY).apply();
    }

    /**
     * An empty value means no item. JSON that fails to parse is deleted, so later calls return
     * null without parsing it again.
     */
    public NotificationItem getNotifItem() {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        final String json = sharedPreferences.getString(PREF_NOTIF_KEY, "");
        if ("".equals(json)) return null;
        try {
            return JSON.parseObject(json, NotificationItem.class);
        } catch (Exception e) {
            sharedPreferences.edit().remove(PREF_NOTIF_KEY).apply();
            return null;
        }
    }

    /**
     * KEY_ACCOUNT_RESET carries the vid, or "" when nobody is logged in. The heartbeat extra is
     * added only in the main process, as the feature value times 1000, so a value of 30 is sent as
     * 30000. Any exception from startService is swallowed, so register never throws when the start
     * is refused.
     */
    private void startPushService(String lastAccountVid, PushService.StartFrom from) {
        final Intent startPushServiceIntent = new Intent(ModuleContext.INSTANCE.getApp().getContext(), PushService.class);
        startPushServiceIntent.putExtra("KEY_ACCOUNT_RESET", lastAccountVid);
        startPushServiceIntent.putExtra("KEY_FROM", from);
        if (ProcessManager.INSTANCE.isMainProcess()) {
            startPushServiceIntent.putExtra("KEY_GAP_HEARTBEAT_PERIOD", Features.<Integer>get(FeatureGapHeartBeatPeriod.class) * 1000);
        }

        try {
            ModuleContext.INSTANCE.getApp().getContext().startService(startPushServiceIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The intent is built with the application context, but the stop goes through the context
     * passed in.
     */
    private void stopPushService(Context context, Class<?> pushServiceClass) {
        final Intent stopPushServiceIntent = new Intent(ModuleContext.INSTANCE.getApp().getContext(),
                pushServiceClass);
        context.stopService(stopPushServiceIntent);
    }

    /**
     * Looks at no more than 10 running services and matches any class name containing
     * "PushService". Any exception makes it report true, i.e. alive.
     */
    public boolean isPushServiceAlive(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningServiceInfo> runningInfos = activityManager
                        .getRunningServices(10);
                if (runningInfos != null) {
                    for (ActivityManager.RunningServiceInfo runningInfo : runningInfos) {
                        String serviceName = runningInfo.service.getClassName();
                        if (serviceName.contains("PushService")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Decides which preference file every helper above touches: "push_main" in the main process,
     * "push_other" elsewhere.
     */
    public static String getPrefName() {
        return ProcessManager.INSTANCE.isMainProcess() ? PREF_PUSH_MAIN : PREF_PUSH_OTHER;
    }


    /**
     * Binds this phone's maker push token (see RomPushHelper) to the account again, so the server
     * pushes through the maker channel with the notification settings just chosen. Does nothing on
     * a phone without a maker channel, or before that channel handed out a token.
     */
    public void registerROMPush(Context context) {
        String token = com.tencent.calvaza.push.rompush.RomPushHelper.getRomPushToken();
        if (com.tencent.calvaza.push.rompush.RomPushHelper.getRomPushChannel() == null || Strings.isNullOrEmpty(token)) {
            return;
        }
        // Runs on the background scheduler and is fire-and-forget. Success and failure are only
        // logged, and nothing is returned to the caller.
        com.tencent.calvaza.network.WRKotlinService.of(com.tencent.calvaza.account.model.AccountService.class)
                .bindRomPushToken(token, context.getPackageName())
                .subscribeOn(com.tencent.calvaza.util.WRSchedulers.background())
                .subscribe(new Action1<UpdateConfig>() {
                    @Override
                    public void call(UpdateConfig config) {
                        WRLog.log(android.util.Log.INFO, TAG, "registerROMPush bound");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WRLog.log(android.util.Log.ERROR, TAG, "registerROMPush failed", throwable);
                    }
                });
    }

    /**
     * Goes through startPushService in every case; the account only decides whether the reset
     * extra holds its vid or an empty string.
     */
    public void register(Context context, PushService.StartFrom from) {
        Account lastLoginAccount = AccountManager.getInstance().getCurrentLoginAccount();
        if (lastLoginAccount != null) {
            PushManager.getInstance().startPushService(lastLoginAccount.getVid(), from);
        } else {
            PushManager.getInstance().startPushService("", from);
        }
    }

    /**
     * Package-private hook used by handlePush; it passes the parsed message, the raw text and the
     * source on to NotifyHelper.notifyMain.
     */
    void handlePushMessage(PushMessage pmsg, String message, String pushSource) {
        NotifyHelper.notifyMain(1, pmsg, message, pushSource);
    }

    /**
     * Swaps in the new timestamp and returns the previous one, or 0 on the first call. For
     * example, storing 500 after 200 returns 200.
     */
    public long updatePushSurvivedTime(long timestamp) {
        final SharedPreferences sharedPreferences = ModuleContext.INSTANCE.getApp().getContext().
                getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        long lastSurvival = sharedPreferences.getLong(PREF_PUSH_SURVIVED_TIME_KEY, 0L);
        sharedPreferences.edit().putLong(PREF_PUSH_SURVIVED_TIME_KEY, timestamp).apply();
        return lastSurvival;
    }
}
