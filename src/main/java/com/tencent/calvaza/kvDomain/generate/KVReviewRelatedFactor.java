/*
 * Keeps review data for each id on a KVReviewRelatedFactorDelegate subclass, whose annotation
 * names the table "ReviewRelatedFactor". The data is a nullable channelId and three pairs of
 * string lists: likes, repostBy and comments, each with a ForList twin. The key list holds only
 * the constructor's id, so each id maps to its own entry.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KVDomainClass(tableName = "ReviewRelatedFactor")
public final class KVReviewRelatedFactor extends KVReviewRelatedFactorDelegate {
    @Nullable
    private Integer channelId;
    @NotNull
    private final List<Object> commonKeyList;
    @NotNull
    private List<String> likes;
    @NotNull
    private List<String> likesForList;
    @NotNull
    private List<String> repostBy;
    @NotNull
    private List<String> repostByForList;
    @NotNull
    private List<String> comments;
    @NotNull
    private List<String> commentsForList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVReviewRelatedFactor(int id) {
        super(); // needLogin keeps its default (true)
        // The int id is boxed into a one-element key list; for example, new
        // KVReviewRelatedFactor(7) yields [7].
        this.commonKeyList = CollectionsKt.mutableListOf(id);
        // All six lists start from emptyMutableList() rather than null, while channelId stays null
        // until it is set.
        this.likes = emptyMutableList();
        this.likesForList = emptyMutableList();
        this.repostBy = emptyMutableList();
        this.repostByForList = emptyMutableList();
        this.comments = emptyMutableList();
        this.commentsForList = emptyMutableList();
    }
}
