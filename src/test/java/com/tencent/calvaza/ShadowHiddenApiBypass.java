package com.tencent.calvaza;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * HiddenApiBypass on a JVM host: the library reads ART's object layout through Unsafe, which a JVM
 * refuses in its static initializer. A JVM has no hidden-API policy, so the exemption holds as asked.
 */
@Implements(value = HiddenApiBypass.class, isInAndroidSdk = false)
public class ShadowHiddenApiBypass {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        return true;
    }
}
