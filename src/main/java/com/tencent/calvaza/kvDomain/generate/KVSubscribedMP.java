/*
 * Holds a list of SubscribedMP entries together with the hasMore flag, kkOffset, kkSearchId,
 * channel, type and id fields, on a KVSubscribedMPDelegate subclass keyed by "KVSubscribedMP".
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvDomain.customize.SubscribedMP;
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVSubscribedMP extends KVSubscribedMPDelegate {
    private int channel;
    private boolean hasMore;
    private int kkOffset;
    private int type;
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private String id;
    @NotNull
    private String kkSearchId;
    @NotNull
    private List<SubscribedMP> mpList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVSubscribedMP() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVSubscribedMP");
        this.commonKeyList = mutableListOf;
        // id and kkSearchId start as empty strings, so these @NotNull fields are never null; the
        // int fields start at 0 and hasMore starts as false.
        this.id = "";
        this.kkSearchId = "";
        // mpList starts from emptyMutableList() and is not final, so it can be swapped for another
        // list.
        this.mpList = emptyMutableList();
    }
}
