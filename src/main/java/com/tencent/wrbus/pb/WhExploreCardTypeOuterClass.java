/*
 * Converts between the two wire numbers of the protobuf lite enum WhExploreCardType and its Java
 * constants. The forNumber check backs the value map, the verifier and the deprecated valueOf. Any
 * number other than 0 or 1 gives null, and UNRECOGNIZED has no usable number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhExploreCardTypeOuterClass {
    private WhExploreCardTypeOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhExploreCardType implements Internal.EnumLite {
        normal(0),
        rt_click(1),
        /**
         * Holds values that match neither listed number; forNumber never returns it, and getNumber
         * on it throws.
         */
        UNRECOGNIZED(-1);
        
        public static final int normal_VALUE = 0;
        public static final int rt_click_VALUE = 1;
        private static final Internal.EnumLiteMap<WhExploreCardType> internalValueMap = new Internal.EnumLiteMap<WhExploreCardType>() {
            public WhExploreCardType findValueByNumber(int number) {
                return WhExploreCardType.forNumber(number);
            }
        };
        private final int value;

        private static final class WhExploreCardTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhExploreCardTypeVerifier();

            private WhExploreCardTypeVerifier() {
            }

            public boolean isInRange(int number) {
                return WhExploreCardType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhExploreCardType valueOf(int value) {
            return forNumber(value);
        }

        public static WhExploreCardType forNumber(int value) {
            // Two checks cover the whole table: 0 gives normal, 1 gives rt_click, and any other
            // value, e.g. 2 or -1, falls through to null.
            if (value == 0) {
                return normal;
            }
            if (value != 1) {
                return null;
            }
            return rt_click;
        }

        public static Internal.EnumLiteMap<WhExploreCardType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhExploreCardTypeVerifier.verifier;
        }

        private WhExploreCardType(int value) {
            this.value = value;
        }

        /**
         * Returns 0 or 1 for the listed constants and throws IllegalArgumentException for
         * UNRECOGNIZED, so callers never write -1 to the wire.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
