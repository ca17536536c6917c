/*
 * Converts between the wire numbers of the protobuf lite enum WhChargeAction and its Java
 * constants. forNumber holds the only number table, and the value map, the range verifier and the
 * deprecated valueOf all pass their argument straight to it. A new value therefore needs a
 * constant, a _VALUE field and a case there, kept in step. Numbers outside 0 to 6 give null, while
 * UNRECOGNIZED stands for values that no constant matches and has no number of its own.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhChargeActionOuterClass {
    private WhChargeActionOuterClass() {
    }

    /**
     * Does nothing, because no extensions are declared here; calling it any number of times leaves
     * the registry as it was.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhChargeAction implements Internal.EnumLite {
        wh_charge_action_invalid(0),
        pay_click(1),
        history_click(2),
        close_auto_series(3),
        member_right_exp(4),
        recover_charge(5),
        time_wallet_share(6),
        /**
         * The -1 passed here is never reachable by lookup: forNumber(-1) returns null, and
         * getNumber on this constant throws instead of returning -1.
         */
        UNRECOGNIZED(-1);
        
        /**
         * Compile-time copies of the wire numbers that can be used as switch case labels; each
         * must equal the constructor argument of the constant with the same prefix.
         */
        public static final int close_auto_series_VALUE = 3;
        public static final int history_click_VALUE = 2;
        public static final int member_right_exp_VALUE = 4;
        public static final int pay_click_VALUE = 1;
        public static final int recover_charge_VALUE = 5;
        public static final int time_wallet_share_VALUE = 6;
        public static final int wh_charge_action_invalid_VALUE = 0;
        private static final Internal.EnumLiteMap<WhChargeAction> internalValueMap = new Internal.EnumLiteMap<WhChargeAction>() {
            public WhChargeAction findValueByNumber(int number) {
                return WhChargeAction.forNumber(number);
            }
        };
        private final int value;

        private static final class WhChargeActionVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhChargeActionVerifier();

            private WhChargeActionVerifier() {
            }

            /**
             * True exactly when forNumber finds a constant, so 0 through 6 pass and 7 or -1 fail.
             */
            public boolean isInRange(int number) {
                return WhChargeAction.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhChargeAction valueOf(int value) {
            return forNumber(value);
        }

        public static WhChargeAction forNumber(int value) {
            switch (value) {
                case 0:
                    return wh_charge_action_invalid;
                case 1:
                    return pay_click;
                case 2:
                    return history_click;
                case 3:
                    return close_auto_series;
                case 4:
                    return member_right_exp;
                case 5:
                    return recover_charge;
                case 6:
                    return time_wallet_share;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WhChargeAction> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhChargeActionVerifier.verifier;
        }

        private WhChargeAction(int value) {
            this.value = value;
        }

        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
