/*
 * Keeps an int, noSpeakerPlayTime, starting at 0 and a boolean, playInBgTip, starting as false on
 * a KVTtsDialogShowTimeDelegate subclass. getCommonKeyList returns the one-element list
 * "KVTtsDialogShowTime", built once in the constructor.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVTtsDialogShowTime extends KVTtsDialogShowTimeDelegate {
    private int noSpeakerPlayTime;
    private boolean playInBgTip;
    @NotNull
    private final List<Object> commonKeyList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVTtsDialogShowTime() {
        super(); // needLogin keeps its default (true)
        this.commonKeyList = CollectionsKt.mutableListOf("KVTtsDialogShowTime");
    }
}
