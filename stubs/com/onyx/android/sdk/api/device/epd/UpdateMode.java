// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.api.device.epd;

/** E-ink waveform of a refresh. */
public enum UpdateMode {
    GC,
    GC4
}
