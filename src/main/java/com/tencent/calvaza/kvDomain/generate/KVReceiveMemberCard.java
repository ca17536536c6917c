/*
 * Holds four display strings (buttonText, cardText, desc, showText), a received flag, a long
 * checkTime and two nullable Integers, res and day, on a KVReceiveMemberCardDelegate subclass
 * keyed by "KVReceiveMemberCard". The strings start as null, received as false and checkTime as 0.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KVDomainClass
public final class KVReceiveMemberCard extends KVReceiveMemberCardDelegate {
    @Nullable
    private String buttonText;
    @Nullable
    private String cardText;
    private long checkTime;
    @Nullable
    private String desc;
    private boolean received;
    @Nullable
    private String showText;
    @NotNull
    private final List<Object> commonKeyList;
    @Nullable
    private Integer res;
    @Nullable
    private Integer day;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVReceiveMemberCard() {
        super(); // needLogin keeps its default (true)
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVReceiveMemberCard");
        this.commonKeyList = mutableListOf;
        // res and day both start as the same boxed zero. Integer is immutable, so assigning a new
        // value to one leaves the other at 0, and neither is null unless null is assigned later.
        Integer num = 0;
        this.res = num;
        this.day = num;
    }
}
