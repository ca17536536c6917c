/*
 * Stores two ints, autoCloseTimeSet and lastAutoCloseTime, both starting at 0, and a list of
 * Integer records, on a KVTtsAutoCloseDelegate subclass keyed by "KVTtsAutoClose".
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVTtsAutoClose extends KVTtsAutoCloseDelegate {
    private int autoCloseTimeSet;
    private int lastAutoCloseTime;
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<Integer> autoCloseRecordSet;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVTtsAutoClose() {
        super(); // needLogin keeps its default (true)
        this.commonKeyList = CollectionsKt.mutableListOf("KVTtsAutoClose");
        // Despite its name, autoCloseRecordSet starts as an empty ArrayList, so it allows
        // duplicates and keeps insertion order unless callers prevent duplicates.
        this.autoCloseRecordSet = new ArrayList<>();
    }
}
