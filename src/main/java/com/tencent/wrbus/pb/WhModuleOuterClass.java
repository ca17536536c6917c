/*
 * Converts between the wire numbers of the protobuf lite enum WhModule and its Java constants.
 * Every route from a number to a constant, whether the runtime value map, the verifier or the
 * deprecated valueOf, ends in the switch in forNumber. The numbers run from 0 to 10 without gaps,
 * and any other number gives null. UNRECOGNIZED stands for values with no matching constant and
 * throws if asked for its number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhModuleOuterClass {
    private WhModuleOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhModule implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as
         * wh_module_invalid.
         */
        wh_module_invalid(0),
        player(1),
        welfare(2),
        login(3),
        scheme(4),
        store(5),
        network(6),
        crash(7),
        db_error(8),
        ui(9),
        recorder(10),
        UNRECOGNIZED(-1);
        
        /**
         * Compile-time constants listed alphabetically rather than by number; each must match the
         * constructor argument of its constant, e.g. recorder_VALUE and recorder both use 10.
         */
        public static final int crash_VALUE = 7;
        public static final int db_error_VALUE = 8;
        public static final int login_VALUE = 3;
        public static final int network_VALUE = 6;
        public static final int player_VALUE = 1;
        public static final int recorder_VALUE = 10;
        public static final int scheme_VALUE = 4;
        public static final int store_VALUE = 5;
        public static final int ui_VALUE = 9;
        public static final int welfare_VALUE = 2;
        public static final int wh_module_invalid_VALUE = 0;
        /**
         * Lets the protobuf runtime resolve numbers through forNumber, so it returns null exactly
         * where forNumber does.
         */
        private static final Internal.EnumLiteMap<WhModule> internalValueMap = new Internal.EnumLiteMap<WhModule>() {
            public WhModule findValueByNumber(int number) {
                return WhModule.forNumber(number);
            }
        };
        private final int value;

        private static final class WhModuleVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhModuleVerifier();

            private WhModuleVerifier() {
            }

            public boolean isInRange(int number) {
                return WhModule.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhModule valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Maps 0 through 10 one to one; 11, -1 or any other value hits the default branch and
         * returns null, not UNRECOGNIZED.
         */
        public static WhModule forNumber(int value) {
            switch (value) {
                case 0:
                    return wh_module_invalid;
                case 1:
                    return player;
                case 2:
                    return welfare;
                case 3:
                    return login;
                case 4:
                    return scheme;
                case 5:
                    return store;
                case 6:
                    return network;
                case 7:
                    return crash;
                case 8:
                    return db_error;
                case 9:
                    return ui;
                case 10:
                    return recorder;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WhModule> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhModuleVerifier.verifier;
        }

        private WhModule(int value) {
            this.value = value;
        }

        /**
         * UNRECOGNIZED throws IllegalArgumentException here, so only real table numbers 0 to 10
         * are ever returned.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
