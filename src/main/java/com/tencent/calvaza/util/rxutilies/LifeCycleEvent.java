/*
 * Enumerates five lifecycle events: attach and detach, plus resume, pause and stop.
 */
package com.tencent.calvaza.util.rxutilies;

public enum LifeCycleEvent {
    ATTACH,
    DETACH,
    ONRESUME,
    ONPAUSE,
    ONSTOP
}
