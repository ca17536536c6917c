/*
 * Holds a friend list laid out for a sectioned, alphabet-indexed view. friendList is a flat run of
 * rows, SectionItem headers and UserItem entries, each keyed by an alphabet character, and
 * sections gives each header's row offset; both are used to map between section indexes and row
 * positions. search runs UserHelper.matchUser on each user row, sorts the results into one bucket
 * per match type, sorts each bucket with UserSearchItem.compareTo and joins the buckets in a fixed
 * order.
 */
package com.tencent.calvaza.user.model;

import com.google.common.collect.j;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.user.UserHelper;

import d.c.b.a.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserCollection implements UserSearchList {
    /**
     * Each entry's offset is the row index of that section within friendList.
     */
    private SectionItem[] sections;
    private List<? extends BaseItem> friendList;
    /**
     * Held apart from getCount, which also counts the section header rows.
     */
    private Integer friendCount;

    public UserCollection(SectionItem[] sections, List<? extends BaseItem> list, int friendCount) {
        this.sections = sections;
        this.friendList = list;
        this.friendCount = friendCount;
    }

    public int getCount() {
        return friendList == null ? 0 : friendList.size();
    }

    public Integer getFriendCount() {
        return friendCount;
    }

    public BaseItem getItem(int i) {
        // No bounds check; an out-of-range index or a null list throws.
        return (BaseItem) friendList.get(i);
    }

    /**
     * Returns 0 for a null array or an index out of range; if sections[2] has offset 15, then 2
     * maps to 15.
     */
    public int getPositionForSection(int i) {
        int position = 0;
        if (!(sections == null || i < 0 || i >= sections.length)) {
            position = sections[i].getOffset();
        }
        return position;
    }

    /**
     * Finds the section whose alphabet equals the row's, scanning from the start so the first
     * match wins; it returns 0 when the list is empty, the index is out of range or no section
     * matches.
     */
    public int getSectionForPosition(int i) {
        if (isEmpty() || i < 0 || i >= getCount()) {
            return 0;
        }
        char alphabet = getItem(i).getAlphabet();
        int index = 0;
        while (index < sections.length) {
            if (sections[index].getAlphabet() == alphabet) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public Object[] getSections() {
        return sections;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Returns null when m.a(str) holds, when there are no sections, or when the list is null or
     * empty; section rows are skipped. The result lists None matches first, then Name, NameLatin,
     * Remark, RemarkLatin and Nick; NickLatin and any other type reach default and are left out.
     */
    public List<? extends FriendSearchItem> search(String str) {
        if (!m.a(str)) {
            SectionItem[] sections = this.sections;
            if (sections != null && sections.length > 0) {
                List list = friendList;
                if (!(list == null || list.isEmpty())) {
                    List noneMatchedList = new ArrayList();
                    List nameMatchedList = new ArrayList();
                    List nameLatinMatchedList = new ArrayList();
                    List remarkMatchedList = new ArrayList();
                    List remarkLatinMatchedList = new ArrayList();
                    List nickMatchedList = new ArrayList();
                    // matchUser writes the match start and end into this shared array on each
                    // call; the values are copied into the new item at once, so reusing the array
                    // is fine.
                    int[] matchedPos = new int[2];
                    for (int i = 0; i < friendList.size(); i++) {
                        UserSearchItem.MatchType matchType;
                        BaseItem user = (BaseItem) friendList.get(i);
                        if (user instanceof UserItem) {
                            User friend = ((UserItem) user).getUser();
                            matchType = UserHelper.matchUser(friend, str, matchedPos);
                            switch (matchType) {
                                case None:
                                    noneMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                case Name:
                                    nameMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                case NameLatin:
                                    nameLatinMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                case Remark:
                                    remarkMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                case RemarkLatin:
                                    remarkLatinMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                case Nick:
                                    nickMatchedList.add(new FriendSearchItem(friend, matchType, matchedPos[0], matchedPos[1]));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Every item in a bucket has the same category, so compareTo orders each
                    // bucket by matchedStart, smallest first.
                    if (!noneMatchedList.isEmpty()) {
                        Collections.sort(noneMatchedList);
                    }
                    if (!nameMatchedList.isEmpty()) {
                        Collections.sort(nameMatchedList);
                    }
                    if (!nameLatinMatchedList.isEmpty()) {
                        Collections.sort(nameLatinMatchedList);
                    }
                    if (!remarkMatchedList.isEmpty()) {
                        Collections.sort(remarkMatchedList);
                    }
                    if (!remarkLatinMatchedList.isEmpty()) {
                        Collections.sort(remarkLatinMatchedList);
                    }
                    if (!nickMatchedList.isEmpty()) {
                        Collections.sort(nickMatchedList);
                    }
                    List matchList = j.a(((((((noneMatchedList.size() + 0) + nameMatchedList.size()) + nameLatinMatchedList.size()) + remarkMatchedList.size()) + remarkLatinMatchedList.size()) + nickMatchedList.size()));
                    // The order of these addAll calls sets the priority of match types in the
                    // result.
                    matchList.addAll(noneMatchedList);
                    matchList.addAll(nameMatchedList);
                    matchList.addAll(nameLatinMatchedList);
                    matchList.addAll(remarkMatchedList);
                    matchList.addAll(remarkLatinMatchedList);
                    matchList.addAll(nickMatchedList);
                    return matchList;
                }
            }
        }
        return null;
    }

    /**
     * Search result for one friend: the User plus the match type and the matched range from
     * UserHelper.matchUser.
     */
    public static class FriendSearchItem extends UserSearchItem {
        private User user;

        public FriendSearchItem(User user, MatchType matchType, int i, int i2) {
            super(matchType, i, i2);
            this.user = user;
        }

        public User getUser() {
            return this.user;
        }
    }

    /**
     * A friend row keyed by its alphabet character.
     */
    public static final class UserItem extends BaseItem implements Comparable<UserItem> {
        private final User user;

        public UserItem(Character ch, User user) {
            super(ch);
            this.user = user;
        }

        public int getType() {
            return ITEM_TYPE_USER;
        }

        public User getUser() {
            return user;
        }

        /**
         * Orders first by alphabet character ('A' against 'C' gives -2), then by a
         * case-insensitive comparison of each user's getMadarinLatin value through UserHelper.
         */
        public int compareTo(UserItem userItem) {
            if (alphabet != userItem.alphabet) {
                return alphabet - userItem.alphabet;
            }
            return UserHelper.compareIgnoreCase(user.getMadarinLatin(), userItem.user.getMadarinLatin());
        }
    }

    /**
     * Section header row; offset is the header's row position in the flat list.
     */
    public static final class SectionItem extends BaseItem {
        private String description;
        private final int offset;

        public SectionItem(Character ch, int offset) {
            super(ch);
            this.offset = offset;
        }

        public SectionItem(String description, Character ch, int offset) {
            this(ch, offset);
            this.description = description;
        }

        public int getType() {
            return ITEM_TYPE_SECTION;
        }

        public String getDescription() {
            // When m.a(description) holds, the alphabet character stands in, so 'B' shows as "B".
            if (m.a(description)) {
                return String.valueOf(alphabet);
            }
            return description;
        }

        public int getOffset() {
            return offset;
        }

        public String toString() {
            return String.valueOf(alphabet);
        }
    }

    /**
     * Row base class; the type constants give user 0, section 1 and a view-type count of 2.
     */
    public static abstract class BaseItem {
        public static int ITEM_TYPE_SECTION = 1;
        public static int ITEM_TYPE_USER = 0;
        public static int ITEM_TYPE_COUNT = (ITEM_TYPE_SECTION + 1);
        protected final char alphabet;

        public abstract int getType();

        public BaseItem(Character ch) {
            // The Character is unboxed here, so a null argument throws NullPointerException.
            alphabet = ch.charValue();
        }

        public char getAlphabet() {
            return alphabet;
        }
    }
}
