/*
 * Holds two auto-read settings, colorIndex and speed, on a KVAutoReadDelegate subclass; speed
 * starts at 15 and colorIndex at 0.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVAutoRead extends KVAutoReadDelegate {
    private int colorIndex;
    private int speed;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        // Unlike its siblings, this class caches no list: each call builds a new one-element list,
        // so any change made to a returned list is lost on the next call.
        List<Object> mutableListOf = CollectionsKt.mutableListOf("KVAutoRead");
        return mutableListOf;
    }

    public KVAutoRead() {
        super(); // needLogin keeps its default (true)
        this.speed = 15;
    }
}
