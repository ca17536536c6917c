/*
 * Converts between the wire numbers of the protobuf lite enum WhExploreAction and its Java
 * constants. The lookup in forNumber backs the runtime value map, the verifier and the deprecated
 * valueOf, so all three agree on which numbers are known. Numbers 0 to 6 resolve, and anything
 * else gives null. UNRECOGNIZED covers values with no matching constant and refuses to report a
 * number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhExploreActionOuterClass {
    private WhExploreActionOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhExploreAction implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as click
         * rather than as a separate invalid value.
         */
        click(0),
        exposure(1),
        click_user(2),
        exposure_user(3),
        click_tag(4),
        exposure_tag(5),
        send(6),
        UNRECOGNIZED(-1);
        
        public static final int click_VALUE = 0;
        public static final int click_tag_VALUE = 4;
        public static final int click_user_VALUE = 2;
        public static final int exposure_VALUE = 1;
        public static final int exposure_tag_VALUE = 5;
        public static final int exposure_user_VALUE = 3;
        public static final int send_VALUE = 6;
        /**
         * Gives the protobuf runtime forNumber as its lookup; an unlisted number such as 7 comes
         * back as null.
         */
        private static final Internal.EnumLiteMap<WhExploreAction> internalValueMap = new Internal.EnumLiteMap<WhExploreAction>() {
            public WhExploreAction findValueByNumber(int number) {
                return WhExploreAction.forNumber(number);
            }
        };
        private final int value;

        private static final class WhExploreActionVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhExploreActionVerifier();

            private WhExploreActionVerifier() {
            }

            public boolean isInRange(int number) {
                return WhExploreAction.forNumber(number) != null;
            }
        }

        /**
         * Deprecated alias with the same result as forNumber, including null for unlisted numbers.
         */
        @Deprecated
        public static WhExploreAction valueOf(int value) {
            return forNumber(value);
        }

        public static WhExploreAction forNumber(int value) {
            switch (value) {
                case 0:
                    return click;
                case 1:
                    return exposure;
                case 2:
                    return click_user;
                case 3:
                    return exposure_user;
                case 4:
                    return click_tag;
                case 5:
                    return exposure_tag;
                case 6:
                    return send;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WhExploreAction> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhExploreActionVerifier.verifier;
        }

        private WhExploreAction(int value) {
            this.value = value;
        }

        /**
         * Every listed constant returns its table number, e.g. send gives 6; UNRECOGNIZED throws
         * IllegalArgumentException rather than exposing its -1.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
