/*
 * Tracks three longs (lastBootTime, lastWakeTime, lastTimeZoneChangeTime), three boolean flags and
 * a lastTimeZone string on a KVUseTimeDelegate subclass keyed by "KVUseTime". The longs start at 0
 * and the flags start as false.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVUseTime extends KVUseTimeDelegate {
    private long lastBootTime;
    private long lastTimeZoneChangeTime;
    private long lastWakeTime;
    private boolean serverTimeDiff;
    private boolean timeChanged;
    private boolean timeZoneUnUsualChanged;
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private String lastTimeZone;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVUseTime() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVUseTime");
        this.commonKeyList = mutableListOf;
        // lastTimeZone starts as an empty string rather than null, which keeps its @NotNull
        // promise before any value is stored.
        this.lastTimeZone = "";
    }
}
