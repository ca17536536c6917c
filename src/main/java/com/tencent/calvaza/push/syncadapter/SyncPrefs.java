/*
 * Typed preference accessors stored under the "sync_adapter" group, with each getter and setter
 * pair sharing one key. updateSyncPeriod uses period_exp, the current backoff step, and period_up,
 * the time of the last period change in milliseconds.
 */
package com.tencent.calvaza.push.syncadapter;

import com.tencent.calvaza.preferences.PrefGroup;
import com.tencent.calvaza.preferences.PrefKey;
import com.tencent.calvaza.preferences.Preference;

@PrefGroup("sync_adapter")
public interface SyncPrefs extends Preference {
    @PrefKey("sync_mail")
    void setSyncMailTime(long time);
    @PrefKey("sync_mail")
    long getSyncMailTime();

    @PrefKey("disc_up")
    void setDiscUpdate(long value);
    @PrefKey("disc_up")
    long getDiscUpdate();

    @PrefKey("period_exp")
    void setPeriodExponent(int value);
    @PrefKey("period_exp")
    int getPeriodExponent();

    @PrefKey("period_up")
    void setPeriodUpdate(long value);
    @PrefKey("period_up")
    long getPeriodUpdate();
}
