// Stand-in for the ColorOS push SDK's PushManager under its minified name (com.coloros.mcssdk.a),
// which the callers use (the vendor's SDK is not served): written from the project's callers.
// Without the SDK no device registration ever takes place, so the register id stays null.
package com.coloros.mcssdk;

public final class a {
    private static final a INSTANCE = new a();

    private String registerId;

    private a() {
    }

    /** The single push manager, as PushManager.getInstance(). */
    public static a d() {
        return INSTANCE;
    }

    /** The id the push service gave this device on registration, or null when it never registered, as PushManager.getRegisterID(). */
    public String c() {
        return registerId;
    }
}
