/*
 * Keeps a list of comment strings for each numeric id on a KVInventoryCommentFactorDelegate
 * subclass, whose annotation names the table "InventoryCommentFactor". The key list holds only the
 * id passed to the constructor, so each id gets its own key.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@KVDomainClass(tableName = "InventoryCommentFactor")
public final class KVInventoryCommentFactor extends KVInventoryCommentFactorDelegate {
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<String> comments;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        List<Object> list = this.commonKeyList;
        return list;
    }

    public KVInventoryCommentFactor(int id) {
        super(); // needLogin keeps its default (true)
        // The int id is autoboxed to an Integer in the key list; for example, new
        // KVInventoryCommentFactor(42) returns the key list [42].
        this.commonKeyList = CollectionsKt.mutableListOf(id);
        // comments starts from emptyMutableList() instead of null.
        this.comments = emptyMutableList();
    }
}
