/*
 * Converts between the wire numbers of the protobuf lite enum WhPoolType and its Java constants.
 * The if-chain in forNumber is the lookup behind the runtime value map, the verifier and the
 * deprecated valueOf. Numbers 0 to 4 resolve, and any other number gives null. UNRECOGNIZED covers
 * values with no matching constant and throws when asked for its number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhPoolTypeOuterClass {
    private WhPoolTypeOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhPoolType implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as
         * pool_type_tag.
         */
        pool_type_tag(0),
        pool_type_pool(1),
        pool_type_album(2),
        pool_type_track(3),
        pool_type_author(4),
        UNRECOGNIZED(-1);
        
        public static final int pool_type_album_VALUE = 2;
        public static final int pool_type_author_VALUE = 4;
        public static final int pool_type_pool_VALUE = 1;
        public static final int pool_type_tag_VALUE = 0;
        public static final int pool_type_track_VALUE = 3;
        /**
         * Hands forNumber to the protobuf runtime as its lookup, so an unlisted number such as 5
         * yields null.
         */
        private static final Internal.EnumLiteMap<WhPoolType> internalValueMap = new Internal.EnumLiteMap<WhPoolType>() {
            public WhPoolType findValueByNumber(int number) {
                return WhPoolType.forNumber(number);
            }
        };
        private final int value;

        private static final class WhPoolTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhPoolTypeVerifier();

            private WhPoolTypeVerifier() {
            }

            public boolean isInRange(int number) {
                return WhPoolType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhPoolType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Checks run from 0 upward; a value such as 5 misses the first four tests and then fails
         * the last one, so null is returned.
         */
        public static WhPoolType forNumber(int value) {
            if (value == 0) {
                return pool_type_tag;
            }
            if (value == 1) {
                return pool_type_pool;
            }
            if (value == 2) {
                return pool_type_album;
            }
            if (value == 3) {
                return pool_type_track;
            }
            if (value != 4) {
                return null;
            }
            return pool_type_author;
        }

        public static Internal.EnumLiteMap<WhPoolType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhPoolTypeVerifier.verifier;
        }

        private WhPoolType(int value) {
            this.value = value;
        }

        /**
         * Listed constants return their table number, e.g. pool_type_author gives 4; UNRECOGNIZED
         * throws IllegalArgumentException instead of returning -1.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
