/*
 * Holds a protobuf-lite enum of numbered action codes, along with the lookup hooks that turn wire
 * numbers into constants and constants back into numbers. The switch in forNumber is the only map
 * from number to constant; valueOf(int), the value map and the verifier all pass through it, and
 * getNumber reads back the number stored by the constructor. UNRECOGNIZED, at -1, stands for any
 * number the switch does not know, so it never comes out of a number lookup and has no number of
 * its own. The outer class keeps no state and only serves as a namespace.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

/**
 * Serves as a container only: it has no fields, and its one nested type carries all the behaviour.
 */
public final class WrEinkActionOuterClass {
    /**
     * The private constructor blocks instantiation, since every member here is static or nested.
     */
    private WrEinkActionOuterClass() {
    }

    /**
     * The body is empty, so calling this adds nothing to the registry; the enum below declares no
     * extensions to register.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    /**
     * Each constant keeps the number given in its constructor call, and getNumber reports that
     * number. The numbers 0 through 53 run without gaps and each is used once, which lets
     * forNumber and the verifier treat exactly that range as known. A new constant needs a fresh
     * number, a matching case in forNumber and a matching _VALUE field, or lookups will not find
     * it.
     */
    public enum WrEinkAction implements Internal.EnumLite {
        /**
         * Number 0 is the first constant, so it is also the value proto3 reads when the field is
         * absent.
         */
        click_search(0),
        exposure_recent_book(1),
        click_recent_book(2),
        exposure_friend_reading(3),
        click_friend_reading(4),
        exposure_wechat_subscribe(5),
        click_wechat_subscribe(6),
        exposure_article_collection(7),
        click_article_collection(8),
        exposure_article_floating(9),
        click_article_floating(10),
        exposure_bookshelf_update_book(11),
        click_bookshelf_update_book(12),
        exposure_most_watched_book(13),
        click_most_watched_book(14),
        exposure_most_watched_book_change(15),
        click_most_watched_book_change(16),
        exposure_daily_news(17),
        click_daily_news(18),
        eink_exposure_article(19),
        eink_click_article(20),
        eink_click_edit(21),
        eink_click_cancel_edit(22),
        eink_click_download(23),
        eink_click_remove_from_bookshelf(24),
        eink_exposure_authorization(25),
        eink_click_authorization(26),
        eink_action_exposure_underline_cell(27),
        eink_action_click_underline_cell(28),
        eink_action_exposure_underline_detail(29),
        eink_action_click_underline_detail(30),
        eink_action_exposure_book_review_cell(31),
        eink_action_click_book_review_cell_like(32),
        eink_action_click_book_review_cell_cancel_like(33),
        eink_action_click_book_review_cell(34),
        eink_action_exposure_book_review_detail(35),
        eink_action_click_book_review_detail_like(36),
        eink_action_click_book_review_detail_cancel_like(37),
        eink_action_exposure_idea_cell(38),
        eink_action_click_idea_cell_like(39),
        eink_action_click_idea_cell_cancel_like(40),
        eink_action_click_idea_cell(41),
        eink_action_click_idea_cell_underline(42),
        eink_action_click_idea_cell_cancel_underline(43),
        eink_action_exposure_idea_detail(44),
        eink_action_click_idea_detail_like(45),
        eink_action_click_idea_detail_cancel_like(46),
        eink_exposure_book(47),
        eink_click_book(48),
        eink_click_book_add_to_bookshelf(49),
        eink_action_click_recommend_book_change(50),
        eink_action_exposure_recommend_book(51),
        eink_action_click_recommend_book(52),
        eink_action_click_read_time(53),
        /**
         * Reserved for numbers outside 0..53. Its -1 is stored in value, but getNumber refuses to
         * return it, and forNumber(-1) gives null instead of this constant.
         */
        UNRECOGNIZED(-1);
        
        /**
         * These int constants repeat the constructor numbers so they can be used where a
         * compile-time constant is needed, such as switch labels. They are kept in sync by hand,
         * so each must equal the number its constant passes to the constructor. For example,
         * click_article_collection is built with 8, and click_article_collection_VALUE is 8.
         */
        public static final int click_article_collection_VALUE = 8;
        public static final int click_article_floating_VALUE = 10;
        public static final int click_bookshelf_update_book_VALUE = 12;
        public static final int click_daily_news_VALUE = 18;
        public static final int click_friend_reading_VALUE = 4;
        public static final int click_most_watched_book_VALUE = 14;
        public static final int click_most_watched_book_change_VALUE = 16;
        public static final int click_recent_book_VALUE = 2;
        public static final int click_search_VALUE = 0;
        public static final int click_wechat_subscribe_VALUE = 6;
        public static final int eink_action_click_book_review_cell_VALUE = 34;
        public static final int eink_action_click_book_review_cell_cancel_like_VALUE = 33;
        public static final int eink_action_click_book_review_cell_like_VALUE = 32;
        public static final int eink_action_click_book_review_detail_cancel_like_VALUE = 37;
        public static final int eink_action_click_book_review_detail_like_VALUE = 36;
        public static final int eink_action_click_idea_cell_VALUE = 41;
        public static final int eink_action_click_idea_cell_cancel_like_VALUE = 40;
        public static final int eink_action_click_idea_cell_cancel_underline_VALUE = 43;
        public static final int eink_action_click_idea_cell_like_VALUE = 39;
        public static final int eink_action_click_idea_cell_underline_VALUE = 42;
        public static final int eink_action_click_idea_detail_cancel_like_VALUE = 46;
        public static final int eink_action_click_idea_detail_like_VALUE = 45;
        public static final int eink_action_click_read_time_VALUE = 53;
        public static final int eink_action_click_recommend_book_VALUE = 52;
        public static final int eink_action_click_recommend_book_change_VALUE = 50;
        public static final int eink_action_click_underline_cell_VALUE = 28;
        public static final int eink_action_click_underline_detail_VALUE = 30;
        public static final int eink_action_exposure_book_review_cell_VALUE = 31;
        public static final int eink_action_exposure_book_review_detail_VALUE = 35;
        public static final int eink_action_exposure_idea_cell_VALUE = 38;
        public static final int eink_action_exposure_idea_detail_VALUE = 44;
        public static final int eink_action_exposure_recommend_book_VALUE = 51;
        public static final int eink_action_exposure_underline_cell_VALUE = 27;
        public static final int eink_action_exposure_underline_detail_VALUE = 29;
        public static final int eink_click_article_VALUE = 20;
        public static final int eink_click_authorization_VALUE = 26;
        public static final int eink_click_book_VALUE = 48;
        public static final int eink_click_book_add_to_bookshelf_VALUE = 49;
        public static final int eink_click_cancel_edit_VALUE = 22;
        public static final int eink_click_download_VALUE = 23;
        public static final int eink_click_edit_VALUE = 21;
        public static final int eink_click_remove_from_bookshelf_VALUE = 24;
        public static final int eink_exposure_article_VALUE = 19;
        public static final int eink_exposure_authorization_VALUE = 25;
        public static final int eink_exposure_book_VALUE = 47;
        public static final int exposure_article_collection_VALUE = 7;
        public static final int exposure_article_floating_VALUE = 9;
        public static final int exposure_bookshelf_update_book_VALUE = 11;
        public static final int exposure_daily_news_VALUE = 17;
        public static final int exposure_friend_reading_VALUE = 3;
        public static final int exposure_most_watched_book_VALUE = 13;
        public static final int exposure_most_watched_book_change_VALUE = 15;
        public static final int exposure_recent_book_VALUE = 1;
        public static final int exposure_wechat_subscribe_VALUE = 5;
        /**
         * This is the map the protobuf runtime uses to resolve numbers. It holds no table of its
         * own, so it can never disagree with forNumber.
         */
        private static final Internal.EnumLiteMap<WrEinkAction> internalValueMap = new Internal.EnumLiteMap<WrEinkAction>() {

            @Override // com.google.protobuf.Internal.EnumLiteMap
            public WrEinkAction findValueByNumber(int i) {
                // An unknown number gives null here, just as in forNumber, so callers of the map
                // must handle a null result.
                return WrEinkAction.forNumber(i);
            }
        };
        /**
         * Holds the wire number set at construction, which is -1 only for UNRECOGNIZED.
         */
        private final int value;

        private WrEinkAction(int i) {
            this.value = i;
        }

        /**
         * Kept as a deprecated alias that behaves exactly like forNumber. It overloads the
         * compiler-provided valueOf(String), which looks up by constant name rather than by
         * number.
         */
        @Deprecated
        public static WrEinkAction valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Turns a wire number into its constant. Any int outside 0..53 returns null, negatives
         * included, so forNumber(54) and forNumber(-1) are both null.
         */
        public static WrEinkAction forNumber(int i) {
            // Each case returns at once, so no case falls through into the next.
            switch (i) {
                case 0:
                    return click_search;
                case 1:
                    return exposure_recent_book;
                case 2:
                    return click_recent_book;
                case 3:
                    return exposure_friend_reading;
                case 4:
                    return click_friend_reading;
                case 5:
                    return exposure_wechat_subscribe;
                case 6:
                    return click_wechat_subscribe;
                case 7:
                    return exposure_article_collection;
                case 8:
                    return click_article_collection;
                case 9:
                    return exposure_article_floating;
                case 10:
                    return click_article_floating;
                case 11:
                    return exposure_bookshelf_update_book;
                case 12:
                    return click_bookshelf_update_book;
                case 13:
                    return exposure_most_watched_book;
                case 14:
                    return click_most_watched_book;
                case 15:
                    return exposure_most_watched_book_change;
                case 16:
                    return click_most_watched_book_change;
                case 17:
                    return exposure_daily_news;
                case 18:
                    return click_daily_news;
                case 19:
                    return eink_exposure_article;
                case 20:
                    return eink_click_article;
                case 21:
                    return eink_click_edit;
                case 22:
                    return eink_click_cancel_edit;
                case 23:
                    return eink_click_download;
                case 24:
                    return eink_click_remove_from_bookshelf;
                case 25:
                    return eink_exposure_authorization;
                case 26:
                    return eink_click_authorization;
                case 27:
                    return eink_action_exposure_underline_cell;
                case 28:
                    return eink_action_click_underline_cell;
                case 29:
                    return eink_action_exposure_underline_detail;
                case 30:
                    return eink_action_click_underline_detail;
                case 31:
                    return eink_action_exposure_book_review_cell;
                case 32:
                    return eink_action_click_book_review_cell_like;
                case 33:
                    return eink_action_click_book_review_cell_cancel_like;
                case 34:
                    return eink_action_click_book_review_cell;
                case 35:
                    return eink_action_exposure_book_review_detail;
                case 36:
                    return eink_action_click_book_review_detail_like;
                case 37:
                    return eink_action_click_book_review_detail_cancel_like;
                case 38:
                    return eink_action_exposure_idea_cell;
                case 39:
                    return eink_action_click_idea_cell_like;
                case 40:
                    return eink_action_click_idea_cell_cancel_like;
                case 41:
                    return eink_action_click_idea_cell;
                case 42:
                    return eink_action_click_idea_cell_underline;
                case 43:
                    return eink_action_click_idea_cell_cancel_underline;
                case 44:
                    return eink_action_exposure_idea_detail;
                case 45:
                    return eink_action_click_idea_detail_like;
                case 46:
                    return eink_action_click_idea_detail_cancel_like;
                case 47:
                    return eink_exposure_book;
                case 48:
                    return eink_click_book;
                case 49:
                    return eink_click_book_add_to_bookshelf;
                case 50:
                    return eink_action_click_recommend_book_change;
                case 51:
                    return eink_action_exposure_recommend_book;
                case 52:
                    return eink_action_click_recommend_book;
                case 53:
                    return eink_action_click_read_time;
                // Returning null rather than UNRECOGNIZED leaves each caller to decide how an
                // unknown number is stored.
                default:
                    return null;
            }
        }

        /**
         * Hands out the single shared map instance, so every call returns the same object.
         */
        public static Internal.EnumLiteMap<WrEinkAction> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Gives the shared verifier that reports whether a number is one of this enum's known
         * values.
         */
        public static Internal.EnumVerifier internalGetVerifier() {
            return WrEinkActionVerifier.instance;
        }

        /**
         * Changing the number of any existing constant changes how stored or sent data decodes,
         * because readers match on these numbers and not on names.
         */
        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // Every constant but UNRECOGNIZED returns its stored number. Asking UNRECOGNIZED for
            // its number throws IllegalArgumentException, so code must check for that constant
            // before calling getNumber.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        /**
         * This verifier lets range checks run without needing an enum constant first. It has no
         * state, so one shared instance is enough.
         */
        private static final class WrEinkActionVerifier implements Internal.EnumVerifier {
            /**
             * Built once when the class loads. The private constructor below keeps this as the
             * only instance.
             */
            static final Internal.EnumVerifier instance = new WrEinkActionVerifier();

            private WrEinkActionVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int i) {
                // A number counts as in range exactly when forNumber finds a constant for it. So 0
                // through 53 give true, while 54 and -1 give false.
                return WrEinkAction.forNumber(i) != null;
            }
        }
    }
}
