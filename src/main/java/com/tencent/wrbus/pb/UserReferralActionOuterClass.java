/*
 * Maps the four numeric wire values 0 to 3 onto the UserReferralAction constants and back.
 * forNumber is the single lookup, and valueOf, the value map and the range verifier all delegate
 * to it. A number added to or dropped from its switch therefore changes all three together.
 */
package com.tencent.wrbus.pb;

/**
 * Has no instances and no extensions to register; it only hosts the nested enum.
 */
public final class UserReferralActionOuterClass {
    private UserReferralActionOuterClass() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code UserReferralAction}
     */
    public enum UserReferralAction
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>scene_exposure = 0;</code>
         */
        scene_exposure(0),
        /**
         * <code>scene_click = 1;</code>
         */
        scene_click(1),
        /**
         * <code>item_exposure = 2;</code>
         */
        item_exposure(2),
        /**
         * <code>item_click = 3;</code>
         */
        item_click(3),
        /**
         * Holds the value -1, which forNumber never returns because -1 is not among its cases;
         * getNumber also refuses to read it back.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>scene_exposure = 0;</code>
         */
        public static final int scene_exposure_VALUE = 0;
        /**
         * <code>scene_click = 1;</code>
         */
        public static final int scene_click_VALUE = 1;
        /**
         * <code>item_exposure = 2;</code>
         */
        public static final int item_exposure_VALUE = 2;
        /**
         * <code>item_click = 3;</code>
         */
        public static final int item_click_VALUE = 3;


        public final int getNumber() {
            // Throws instead of returning -1, so the sentinel's number can never be written out as
            // if it were a real value.
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @java.lang.Deprecated
        public static UserReferralAction valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static UserReferralAction forNumber(int value) {
            // Unknown numbers yield null rather than UNRECOGNIZED. For example, forNumber(3) gives
            // item_click, but forNumber(4) or forNumber(-1) gives null, so callers must check for
            // null.
            switch (value) {
                case 0:
                    return scene_exposure;
                case 1:
                    return scene_click;
                case 2:
                    return item_exposure;
                case 3:
                    return item_click;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<UserReferralAction>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                UserReferralAction> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<UserReferralAction>() {
                    // Delegates to forNumber, so the map answers null for the same numbers the
                    // switch omits.
                    public UserReferralAction findValueByNumber(int number) {
                        return UserReferralAction.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return UserReferralActionVerifier.INSTANCE;
        }

        private static final class UserReferralActionVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new UserReferralActionVerifier();

            /**
             * True only for 0 through 3: isInRange(2) finds item_exposure and passes, while
             * isInRange(-1) matches no case and fails.
             */
            public boolean isInRange(int number) {
                return UserReferralAction.forNumber(number) != null;
            }
        }

        /**
         * The wire number is fixed for each constant at its declaration; the sentinel holds -1.
         */
        private final int value;

        private UserReferralAction(int value) {
            this.value = value;
        }
    }
}
