/*
 * Converts between the two wire numbers of the protobuf lite enum WhPatchAction and its Java
 * constants. The check in forNumber backs the runtime value map, the verifier and the deprecated
 * valueOf. Only 0 and 1 resolve, and UNRECOGNIZED covers everything else without carrying a usable
 * number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhPatchActionOuterClass {
    private WhPatchActionOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhPatchAction implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as receive.
         */
        receive(0),
        patch_finished(1),
        UNRECOGNIZED(-1);
        
        public static final int patch_finished_VALUE = 1;
        public static final int receive_VALUE = 0;
        private static final Internal.EnumLiteMap<WhPatchAction> internalValueMap = new Internal.EnumLiteMap<WhPatchAction>() {
            public WhPatchAction findValueByNumber(int number) {
                return WhPatchAction.forNumber(number);
            }
        };
        private final int value;

        private static final class WhPatchActionVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhPatchActionVerifier();

            private WhPatchActionVerifier() {
            }

            public boolean isInRange(int number) {
                return WhPatchAction.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhPatchAction valueOf(int value) {
            return forNumber(value);
        }

        /**
         * 0 gives receive and 1 gives patch_finished; any other number, e.g. 2, returns null
         * because the second check fails.
         */
        public static WhPatchAction forNumber(int value) {
            if (value == 0) {
                return receive;
            }
            if (value != 1) {
                return null;
            }
            return patch_finished;
        }

        public static Internal.EnumLiteMap<WhPatchAction> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhPatchActionVerifier.verifier;
        }

        private WhPatchAction(int value) {
            this.value = value;
        }

        /**
         * Listed constants return 0 or 1, and UNRECOGNIZED throws IllegalArgumentException instead
         * of returning -1.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
