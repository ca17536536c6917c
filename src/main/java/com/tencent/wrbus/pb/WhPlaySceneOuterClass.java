/*
 * Converts between the wire numbers of the protobuf lite enum WhPlayScene and its Java constants.
 * The if-chain in forNumber is the lookup used by the value map, the verifier and the deprecated
 * valueOf. Numbers 0 to 3 resolve, and others give null. UNRECOGNIZED stands for values with no
 * matching constant and has no number that can be read.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhPlaySceneOuterClass {
    private WhPlaySceneOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhPlayScene implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as
         * player_page.
         */
        player_page(0),
        widget(1),
        global(2),
        audio_profile_list(3),
        UNRECOGNIZED(-1);
        
        public static final int audio_profile_list_VALUE = 3;
        public static final int global_VALUE = 2;
        public static final int player_page_VALUE = 0;
        public static final int widget_VALUE = 1;
        private static final Internal.EnumLiteMap<WhPlayScene> internalValueMap = new Internal.EnumLiteMap<WhPlayScene>() {
            public WhPlayScene findValueByNumber(int number) {
                return WhPlayScene.forNumber(number);
            }
        };
        private final int value;

        private static final class WhPlaySceneVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhPlaySceneVerifier();

            private WhPlaySceneVerifier() {
            }

            public boolean isInRange(int number) {
                return WhPlayScene.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhPlayScene valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Each check tests one number in turn; a value such as 4 passes the first three without a
         * match and then fails the last test, so null is returned.
         */
        public static WhPlayScene forNumber(int value) {
            if (value == 0) {
                return player_page;
            }
            if (value == 1) {
                return widget;
            }
            if (value == 2) {
                return global;
            }
            if (value != 3) {
                return null;
            }
            return audio_profile_list;
        }

        public static Internal.EnumLiteMap<WhPlayScene> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhPlaySceneVerifier.verifier;
        }

        private WhPlayScene(int value) {
            this.value = value;
        }

        /**
         * Returns 0 to 3 for listed constants; UNRECOGNIZED throws IllegalArgumentException
         * because its -1 is not a valid wire number.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
