/*
 * Keeps a list of book id strings on a KVBookReportIdListDelegate subclass, keyed by the single
 * string "KVBookReportIdList" that getCommonKeyList returns.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVBookReportIdList extends KVBookReportIdListDelegate {
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<String> bookIdList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVBookReportIdList() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVBookReportIdList");
        this.commonKeyList = mutableListOf;
        // bookIdList starts as an empty ArrayList rather than null, which keeps its @NotNull
        // promise; the field is not final, so it can later be replaced by another list.
        this.bookIdList = new ArrayList<>();
    }
}
