/*
 * Defines the scene values that a report message keeps in its integer scene field, mapping the
 * numbers 0 to 10 to named constants. forNumber is the one lookup: the value map, the verifier and
 * valueOf all call it, so a new scene needs both a constant and a matching case there. Numbers
 * outside 0 to 10 have no constant. UNRECOGNIZED stands in for them, and getNumber refuses it, so
 * code that must keep such numbers has to hold the raw int instead.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WrEinkActionSceneOuterClass {
    private WrEinkActionSceneOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public enum WrEinkActionScene implements Internal.EnumLite {
        eink_action_discover(0),
        eink_action_friend_reading(1),
        eink_action_wechat_subscribe(2),
        eink_action_article_collection(3),
        eink_action_daily_news(4),
        eink_action_bookshelf(5),
        eink_action_article_floating(6),
        eink_action_underline(7),
        eink_action_book_review(8),
        eink_action_idea(9),
        eink_writer_page(10),
        /**
         * UNRECOGNIZED's -1 is not a real scene number, and forNumber never returns this constant;
         * a caller that gets null from forNumber picks UNRECOGNIZED itself.
         */
        UNRECOGNIZED(-1);

        public static final int eink_action_article_collection_VALUE = 3;
        public static final int eink_action_article_floating_VALUE = 6;
        public static final int eink_action_book_review_VALUE = 8;
        public static final int eink_action_bookshelf_VALUE = 5;
        public static final int eink_action_daily_news_VALUE = 4;
        public static final int eink_action_discover_VALUE = 0;
        public static final int eink_action_friend_reading_VALUE = 1;
        public static final int eink_action_idea_VALUE = 9;
        public static final int eink_action_underline_VALUE = 7;
        public static final int eink_action_wechat_subscribe_VALUE = 2;
        public static final int eink_writer_page_VALUE = 10;
        /**
         * Gives the protobuf runtime a number-to-constant lookup without a separate table; it
         * answers through forNumber, so 11 gives null.
         */
        private static final Internal.EnumLiteMap<WrEinkActionScene> internalValueMap = new Internal.EnumLiteMap<WrEinkActionScene>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public WrEinkActionScene findValueByNumber(int i) {
                return WrEinkActionScene.forNumber(i);
            }
        };
        private final int value;

        public static Internal.EnumLiteMap<WrEinkActionScene> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * The verifier counts a number as in range exactly when forNumber knows it.
         */
        public static Internal.EnumVerifier internalGetVerifier() {
            return WrEinkActionSceneVerifier.verifier;
        }

        private WrEinkActionScene(int i) {
            this.value = i;
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // Returning -1 here would pass off the placeholder as a wire value, so asking
            // UNRECOGNIZED for its number throws instead.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static WrEinkActionScene valueOf(int i) {
            return forNumber(i);
        }

        /**
         * An unknown number such as -1 or 11 gives null here, not UNRECOGNIZED, so callers must
         * handle null.
         */
        public static WrEinkActionScene forNumber(int i) {
            switch (i) {
                case 0:
                    return eink_action_discover;
                case 1:
                    return eink_action_friend_reading;
                case 2:
                    return eink_action_wechat_subscribe;
                case 3:
                    return eink_action_article_collection;
                case 4:
                    return eink_action_daily_news;
                case 5:
                    return eink_action_bookshelf;
                case 6:
                    return eink_action_article_floating;
                case 7:
                    return eink_action_underline;
                case 8:
                    return eink_action_book_review;
                case 9:
                    return eink_action_idea;
                case 10:
                    return eink_writer_page;
                default:
                    return null;
            }
        }

        private static final class WrEinkActionSceneVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WrEinkActionSceneVerifier();

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int i) {
                // For example, 10 gives true and 11 gives false.
                return WrEinkActionScene.forNumber(i) != null;
            }
        }
    }
}
