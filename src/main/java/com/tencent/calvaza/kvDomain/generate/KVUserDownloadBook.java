/*
 * Stores a list of book strings on a KVUserDownloadBookDelegate subclass, keyed by the single
 * string "KVUserDownloadBook" that getCommonKeyList returns.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVUserDownloadBook extends KVUserDownloadBookDelegate {
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<String> bookList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVUserDownloadBook() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVUserDownloadBook");
        this.commonKeyList = mutableListOf;
        // bookList starts as an empty ArrayList, so callers never see null; the field is not
        // final, so it can later point to a different list.
        this.bookList = new ArrayList<>();
    }
}
