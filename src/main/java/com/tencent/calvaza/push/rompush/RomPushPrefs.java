/*
 * Typed accessors for the "rom_push" preference group, where storage is addressed by each @PrefKey
 * string rather than by method name (getCurrentLogVid, for example, maps to "rom_login_vid"). Each
 * getter has a setter with the same key, so a value written through one is read back through the
 * other.
 */
package com.tencent.calvaza.push.rompush;

import com.tencent.calvaza.preferences.PrefGroup;
import com.tencent.calvaza.preferences.PrefKey;
import com.tencent.calvaza.preferences.Preference;

@PrefGroup("rom_push")
public interface RomPushPrefs extends Preference {

    /**
     * The getter and setter must keep the identical key string; if one changed, they would address
     * two separate stored entries.
     */
    @PrefKey("unregister_succ")
    boolean getUnRegisterSuc();

    @PrefKey("unregister_succ")
    void setUnRegisterSuc(boolean unRegisterSuc);

    @PrefKey("rom_login_vid")
    String getCurrentLogVid();

    @PrefKey("rom_login_vid")
    void setCurrentLogVid(String vid);

    @PrefKey("xg_push_token")
    String getXgPushToken();

    @PrefKey("xg_push_token")
    void setXgPushToken(String pushToken);

    @PrefKey("oppo_reg_id")
    String getOPushRegisterId();

    @PrefKey("oppo_reg_id")
    void setOPushRegisterId(String registerId);

    @PrefKey("mi_reg_id")
    String getMiRegisterId();

    @PrefKey("mi_reg_id")
    void setMiRegisterId(String registerId);

    @PrefKey("flyme_pushid")
    String getMzPushId();

    @PrefKey("flyme_pushid")
    void setMzPushId(String pushId);

    @PrefKey("vivo_reg_id")
    String getVivoRegisterId();

    @PrefKey("vivo_reg_id")
    void setVivoRegisterId(String registerId);

    @PrefKey("hw_token")
    String getHWToken();

    @PrefKey("hw_token")
    void setHWToken(String token);

    /**
     * Stored as a long under its own key, independent of the value kept under "rom_last_update"
     * below.
     */
    @PrefKey("hw_ignore_update")
    long getHWLastIgnoreUpdateTime();

    @PrefKey("hw_ignore_update")
    void setHWLastIgnoreUpdateTime(long lastTime);

    @PrefKey("rom_last_update")
    long getLastUpdateTime();

    @PrefKey("rom_last_update")
    void setLastUpdateTime(long lastUpdateTime);

    /**
     * Unlike the string tokens above, this key holds an int, so both accessors must agree on that
     * type.
     */
    @PrefKey("hw_resolvable_error")
    int getHWResolvableError();

    @PrefKey("hw_resolvable_error")
    void setHWResolvableError(int error);
}
