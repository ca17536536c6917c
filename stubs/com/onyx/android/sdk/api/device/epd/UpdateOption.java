// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.api.device.epd;

/** The system-wide refresh mode. */
public enum UpdateOption {
    NORMAL,
    FAST_QUALITY
}
