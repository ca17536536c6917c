/*
 * Converts between the wire numbers of the protobuf lite enum WhPlayerErrType and its Java
 * constants. The switch in forNumber is the only number table. The runtime value map, the range
 * verifier and the deprecated valueOf reach it by delegation, so they accept and reject the same
 * numbers. Numbers 0 to 9 resolve, and anything else gives null. UNRECOGNIZED stands for values
 * with no matching constant and has no readable number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhPlayerErrTypeOuterClass {
    private WhPlayerErrTypeOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhPlayerErrType implements Internal.EnumLite {
        /**
         * No separate invalid entry holds 0, so an unset proto3 field of this type reads back as
         * wh_player_errcodec, the first constant.
         */
        wh_player_errcodec(0),
        wh_player_errsystem(1),
        wh_player_errdatasource(2),
        wh_player_errnetwork(3),
        wh_player_errtimeout(4),
        wh_player_errother(5),
        wh_player_retry(6),
        wh_player_retry_failed(7),
        wh_player_start(8),
        wh_player_start_failed(9),
        UNRECOGNIZED(-1);
        
        /**
         * Compile-time constants sorted by name, usable in switch labels; each must equal the
         * constructor argument of its constant, e.g. wh_player_start_failed_VALUE and
         * wh_player_start_failed both use 9.
         */
        public static final int wh_player_errcodec_VALUE = 0;
        public static final int wh_player_errdatasource_VALUE = 2;
        public static final int wh_player_errnetwork_VALUE = 3;
        public static final int wh_player_errother_VALUE = 5;
        public static final int wh_player_errsystem_VALUE = 1;
        public static final int wh_player_errtimeout_VALUE = 4;
        public static final int wh_player_retry_VALUE = 6;
        public static final int wh_player_retry_failed_VALUE = 7;
        public static final int wh_player_start_VALUE = 8;
        public static final int wh_player_start_failed_VALUE = 9;
        /**
         * Lets the protobuf runtime resolve a number through forNumber; it keeps no state and
         * returns null wherever forNumber does.
         */
        private static final Internal.EnumLiteMap<WhPlayerErrType> internalValueMap = new Internal.EnumLiteMap<WhPlayerErrType>() {
            public WhPlayerErrType findValueByNumber(int number) {
                return WhPlayerErrType.forNumber(number);
            }
        };
        private final int value;

        /**
         * A single stateless instance, created once and returned by internalGetVerifier.
         */
        private static final class WhPlayerErrTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhPlayerErrTypeVerifier();

            private WhPlayerErrTypeVerifier() {
            }

            /**
             * Accepts exactly the numbers forNumber resolves, 0 through 9; 10 or -1 returns false.
             */
            public boolean isInRange(int number) {
                return WhPlayerErrType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhPlayerErrType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * One-to-one table for 0 through 9; any other value, including UNRECOGNIZED's -1, reaches
         * the default branch and yields null.
         */
        public static WhPlayerErrType forNumber(int value) {
            switch (value) {
                case 0:
                    return wh_player_errcodec;
                case 1:
                    return wh_player_errsystem;
                case 2:
                    return wh_player_errdatasource;
                case 3:
                    return wh_player_errnetwork;
                case 4:
                    return wh_player_errtimeout;
                case 5:
                    return wh_player_errother;
                case 6:
                    return wh_player_retry;
                case 7:
                    return wh_player_retry_failed;
                case 8:
                    return wh_player_start;
                case 9:
                    return wh_player_start_failed;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WhPlayerErrType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhPlayerErrTypeVerifier.verifier;
        }

        private WhPlayerErrType(int value) {
            this.value = value;
        }

        /**
         * UNRECOGNIZED throws IllegalArgumentException here, so only table numbers 0 to 9 are ever
         * returned; e.g. wh_player_retry gives 6.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
