/*
 * Holds key-value state for a story feed list and supplies its delegate base with a fixed common
 * key and a table name. The table name depends on the constructor flag, and the string fields
 * start as empty strings so their non-null annotations hold.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.p.e_2;
import kotlin.p.k;

import org.jetbrains.annotations.NotNull;

@KVDomainClass
public final class KVStoryFeedList extends KVStoryFeedListDelegate {
    @NotNull
    private final List<Object> commonKeyList;

    @NotNull
    private List<String> reviewIdList;

    @NotNull
    private String kkSearchId;

    @NotNull
    private String kkExpand;

    @NotNull
    private String lastReadReviewId;

    @NotNull
    private final String tableName;

    private int reviewFeedOffset;

    private long kkOffset;

    private long kkSetTimestamp;

    private long sid;

    private int kkConsumeOffset;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    @Override
    @NotNull
    public String getTableName() {
        return this.tableName;
    }

    public KVStoryFeedList(boolean isKKLike) {
        super(); // needLogin keeps its default (true)
        this.commonKeyList = e_2.d(new Object[]{"StoryFeedList"});
        // true gives "StoryFeedList_KKLike" and false gives "StoryFeedList", so the two variants
        // use separate tables but share the same common key.
        this.tableName = "StoryFeedList" + (isKKLike ? "_KKLike" : "");
        this.reviewIdList = k.a_4;
        this.kkSearchId = "";
        this.kkExpand = "";
        this.lastReadReviewId = "";
    }
}
