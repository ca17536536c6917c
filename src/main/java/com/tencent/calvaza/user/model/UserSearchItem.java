/*
 * Base type for search results. It stores the match type and the matched start and end positions,
 * folds the seven MatchTypes into four categories, and orders results first by category and then
 * by start position.
 */
package com.tencent.calvaza.user.model;

import com.tencent.calvaza.model.domain.User;

public abstract class UserSearchItem implements Comparable<UserSearchItem> {
    private final int matchedEnd;
    private final int matchedStart;
    private final MatchType matchType;

    public enum MatchCategory {
        None(0),
        Name(1),
        Remark(2),
        Nick(3);
        
        private int value;

        private MatchCategory(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MatchType {
        None,
        Name,
        NameLatin,
        Remark,
        RemarkLatin,
        Nick,
        NickLatin
    }

    protected abstract User getUser();

    protected UserSearchItem(MatchType matchType, int i, int i2) {
        this.matchType = matchType;
        matchedStart = i;
        matchedEnd = i2;
    }

    public final MatchType getMatchType() {
        return this.matchType;
    }

    /**
     * Each Latin variant goes to its base category, so NickLatin counts as Nick.
     */
    public final MatchCategory getMatchTypeCategory() {
        if (this.matchType == MatchType.Name || this.matchType == MatchType.NameLatin) {
            return MatchCategory.Name;
        }
        if (this.matchType == MatchType.Remark || this.matchType == MatchType.RemarkLatin) {
            return MatchCategory.Remark;
        }
        if (this.matchType == MatchType.Nick || this.matchType == MatchType.NickLatin) {
            return MatchCategory.Nick;
        }
        return MatchCategory.None;
    }

    public final int getMatchedEnd() {
        return this.matchedEnd;
    }

    public final int getMatchedStart() {
        return this.matchedStart;
    }

    /**
     * When both categories are non-None and differ, the lower value comes first (Name 1, then
     * Remark 2, then Nick 3). Otherwise, including whenever either side is None, the earlier
     * matchedStart comes first, so start 0 sorts before start 3.
     */
    public int compareTo(UserSearchItem userSearchItem) {
        MatchCategory matchCategory = getMatchTypeCategory();
        MatchCategory matchCategory2 = userSearchItem.getMatchTypeCategory();
        if (!(matchCategory == MatchCategory.None || matchCategory2 == MatchCategory.None || matchCategory == matchCategory2)) {
            return matchCategory.getValue() > matchCategory2.getValue() ? 1 : -1;
        }
        if (matchedStart == userSearchItem.matchedStart) {
            return 0;
        }
        return matchedStart >= userSearchItem.matchedStart ? 1 : -1;
    }
}
