/*
 * Holds a list of FontItem entries on a KVFontListDelegate subclass, keyed by the single string
 * "KVFontList".
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVFontList extends KVFontListDelegate {
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<FontItem> fontList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVFontList() {
        // Passes false to the base constructor, unlike the sibling classes, whose no-argument
        // super() leaves needLogin at its default.
        super(false);
        this.commonKeyList = CollectionsKt.mutableListOf("KVFontList");
        // fontList starts empty and is never null.
        this.fontList = new ArrayList<>();
    }
}
