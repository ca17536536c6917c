/*
 * Stores a blackList of strings on a KVPdfCanTransDelegate subclass, keyed by the single string
 * "KVPdfCanTrans" that getCommonKeyList returns.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVPdfCanTrans extends KVPdfCanTransDelegate {
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<String> blackList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVPdfCanTrans() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVPdfCanTrans");
        this.commonKeyList = mutableListOf;
        // blackList starts as an empty ArrayList, so code can add to it or iterate it without a
        // null check; the field is not final and may be replaced.
        this.blackList = new ArrayList<>();
    }
}
