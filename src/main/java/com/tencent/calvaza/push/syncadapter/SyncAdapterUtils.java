/*
 * Registers the app's sync account with the Android account system and tunes how often its
 * periodic sync runs. createSyncAccount cancels any pending sync and adds the account. It then
 * calls updateSyncPeriod, which applies the interval and stores the step reached in SyncPrefs.
 * After a reset the period grows by steps of five, from 300 to 1500 to 7500 seconds, and then uses
 * a feature-configured interval. removeSyncAccount raises a static flag while it deletes the
 * account, so the authenticator can tell an app-driven removal from one made elsewhere.
 */
package com.tencent.calvaza.push.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import moai.feature.Features;

public class SyncAdapterUtils {
    private static final String TAG = "SyncAdapterUtils";
    private static final String PREF_SETUP_COMPLETE = "sync_adapter_setup";
    /**
     * True only while removeSyncAccount is inside its removal call; read through
     * isIntentionalDeleting.
     */
    private static boolean sIsIntentionalDeleting = false;
    /**
     * Base sync period in seconds, used as 5^n * 300 by calcPeriod and as the throttle window in
     * updateSyncPeriod.
     */
    private static final int EXPONENTIAL_BASE = 5 * 60;  //second
    /**
     * Highest exponent calcPeriod turns into a computed period, and the cap on the exponent that
     * is stored.
     */
    private static final int MAX_EXPONENTIAL = 2;

    @SuppressLint("CommitPrefEdits")
    public static boolean createSyncAccount(Context context, String vid) {
        boolean setupComplete =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE,
                        false);

        boolean success = false;
        Account newAccount = WRAuthenticatorService.getAccount(context, vid);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            String authority = context.getString(R.string.syncadapter_content_provider_authorities);
            // A pending sync for this account is cancelled before it is re-added; an active sync
            // is only logged.
            if (ContentResolver.isSyncPending(newAccount, authority)) {
                OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.SYNC_ADAPTER_PENDING);
                ContentResolver.cancelSync(newAccount, authority);
            }
            if (ContentResolver.isSyncActive(newAccount, authority)) {
                OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.SYNC_ADAPTER_ACTIVE);
            }
        } catch (SecurityException e) {
            WRLog.log(Log.ERROR, TAG, "SecurityException checking adapter state:" + e.toString());
            // A SecurityException here counts as success, so the setup flag below is still
            // written.
            success = true;
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "SecurityException checking adapter state:" + e.toString());
        }

        try {
            // addAccountExplicitly returns false when the account already exists, which leaves
            // success false.
            if (accountManager.addAccountExplicitly(newAccount, "", Bundle.EMPTY)) {
                WRLog.log(Log.INFO, TAG, "create new sync adapter account.");
                success = true;
                OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.REGISTER_SYNC_ADAPTER_SUCCESS);
            }
            updateSyncPeriod(context, vid, success);
            OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.CONFIG_SYNC_ADAPTER_SUCCESS);
        } catch (SecurityException e) {
            WRLog.log(Log.ERROR, TAG, "SecurityException on add sync adapter account:" + e.toString());
            OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.CONFIG_SYNC_ADAPTER_FAILED);
            success = true;
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "Error on add sync adapter account:" + e.toString());
            OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.CONFIG_SYNC_ADAPTER_FAILED);
        }

        // The setup flag is written on success, or the first time through even on failure, so once
        // set it stays true.
        if (success || !setupComplete) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true)
                    .commit();
        }

        return success;
    }

    /**
     * Raises the intentional-deletion flag around the removal so getAccountRemovalAllowed skips
     * its monitoring log. API 22+ removes the account directly, while older versions use
     * removeAccount with no callback.
     */
    public static void removeSyncAccount(Context context, String account) {
        WRLog.log(Log.DEBUG, TAG, ("remove sync adapter account:" + account));

        Account currentAccount = WRAuthenticatorService.getAccount(context, account);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            sIsIntentionalDeleting = true;
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                accountManager.removeAccountExplicitly(currentAccount);
            } else {
                accountManager.removeAccount(currentAccount, null, null);
            }
            sIsIntentionalDeleting = false;
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "Error on remove sync adapter account:" + e.toString());
        }
    }

    public static boolean isIntentionalDeleting() {
        return sIsIntentionalDeleting;
    }

    /**
     * Does nothing on Android M+ unless WRITE_SYNC_SETTINGS is granted. Without resetPeriod it
     * runs at most once per 240 seconds, that is (300 - 60) * 1000 ms, since the stored update
     * time. For example, calls 100 seconds apart leave the second one as "needless".
     */
    public static void updateSyncPeriod(Context context, String account, boolean resetPeriod) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.WRITE_SYNC_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        Account newAccount = WRAuthenticatorService.getAccount(context, account);
        if (newAccount == null) {
            return;
        }
        // If the stored time can't be read, it stays 0, so the elapsed-time check passes and the
        // period is updated.
        long period_last_update = 0;
        try {
            period_last_update = Preferences.of(SyncPrefs.class).getPeriodUpdate();
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "Error on getPeriodUpdate" + e.toString());
            OsslogCollect.logErrorTracking("Preference",
                    -1,
                    " getPeriodUpdate throw exception not correct ",
                    null
            );
        }

        if (resetPeriod || System.currentTimeMillis() - period_last_update >=
                (EXPONENTIAL_BASE - 60) * 1000) {
            long period;
            int exp_index;
            if (resetPeriod) {
                period = EXPONENTIAL_BASE;
                exp_index = 0;
            } else {
                // The stored exponent is capped at 2, so from then on this reads 3, and calcPeriod
                // returns the feature interval on each later sync.
                exp_index = Preferences.of(SyncPrefs.class).getPeriodExponent() + 1;
                period = calcPeriod(exp_index);
            }

            WRLog.log(Log.DEBUG, TAG, "updateSyncPeriod:" + period + ",expIndex:" + exp_index);
            String authority = context.getString(R.string.syncadapter_content_provider_authorities);

            // Enables automatic sync, registers the periodic sync for the chosen period and marks
            // the account syncable for the provider authority.
            ContentResolver.setSyncAutomatically(newAccount, authority, true);
            ContentResolver.addPeriodicSync(newAccount, authority, Bundle.EMPTY, period);
            ContentResolver.setIsSyncable(newAccount, authority, 1);

            Preferences.of(SyncPrefs.class).setPeriodExponent(Math.min(exp_index, MAX_EXPONENTIAL));
            Preferences.of(SyncPrefs.class).setPeriodUpdate(System.currentTimeMillis());
        } else {
            WRLog.log(Log.DEBUG, TAG, "updateSyncPeriod needless");
        }
    }

    /**
     * expIndex 0, 1 and 2 give 300, 1500 and 7500 seconds. Any larger index uses the
     * SyncAdapterInterval feature value, taken as seconds and cast to Integer.
     */
    private static long calcPeriod(int expIndex) {
        if (expIndex <= MAX_EXPONENTIAL) {
            return (long) (Math.pow(5, expIndex) * EXPONENTIAL_BASE);
        } else {
            return (Integer) Features.get(SyncAdapterInterval.class);
        }
    }
}
