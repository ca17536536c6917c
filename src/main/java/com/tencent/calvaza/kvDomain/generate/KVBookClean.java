/*
 * Stores one long, lastCleanTime, which starts at 0, on a KVBookCleanDelegate subclass. The
 * one-element key list "KVBookClean" is built once in the constructor and returned by
 * getCommonKeyList.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVBookClean extends KVBookCleanDelegate {
    private long lastCleanTime;
    @NotNull
    private final List<Object> commonKeyList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVBookClean() {
        super(); // needLogin keeps its default (true)
        this.commonKeyList = CollectionsKt.mutableListOf("KVBookClean");
    }
}
