package com.tencent.wrbus.pb;

/**
 * Holder for the PaperCoinUseSate enum only; the private constructor keeps it from being
 * instantiated.
 */
public final class PaperCoinUseSateOuterClass {
    private PaperCoinUseSateOuterClass() {
    }

    /**
     * No extensions are declared for this type, so this leaves the registry unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code PaperCoinUseSate}
     */
    public enum PaperCoinUseSate
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>start = 0;</code>
         */
        start(0),
        /**
         * <code>prepared = 1;</code>
         */
        prepared(1),
        /**
         * <code>done = 2;</code>
         */
        done(2),
        /**
         * <code>cancelled = 3;</code>
         */
        cancelled(3),
        /**
         * <code>fail = 4;</code>
         */
        fail(4),
        /**
         * Marks a wire number not listed above. Its -1 is not a real wire value, and forNumber
         * never returns this entry.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>start = 0;</code>
         */
        public static final int start_VALUE = 0;
        /**
         * <code>prepared = 1;</code>
         */
        public static final int prepared_VALUE = 1;
        /**
         * <code>done = 2;</code>
         */
        public static final int done_VALUE = 2;
        /**
         * <code>cancelled = 3;</code>
         */
        public static final int cancelled_VALUE = 3;
        /**
         * <code>fail = 4;</code>
         */
        public static final int fail_VALUE = 4;


        public final int getNumber() {
            // UNRECOGNIZED is the only entry without a wire number, so this throws instead of
            // handing back -1.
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
        public static PaperCoinUseSate valueOf(int value) {
            // Takes an int, unlike the built-in Enum.valueOf(String), and behaves exactly like
            // forNumber.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static PaperCoinUseSate forNumber(int value) {
            // The cases must stay in step with the *_VALUE constants, because the value map and
            // the verifier both rely on this switch.
            switch (value) {
                case 0:
                    return start;
                case 1:
                    return prepared;
                case 2:
                    return done;
                case 3:
                    return cancelled;
                case 4:
                    return fail;
                // Unknown numbers, including -1 and anything above 4, give null, so callers must
                // check the result.
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<PaperCoinUseSate>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                PaperCoinUseSate> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<PaperCoinUseSate>() {
                    public PaperCoinUseSate findValueByNumber(int number) {
                        return PaperCoinUseSate.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return PaperCoinUseSateVerifier.INSTANCE;
        }

        private static final class PaperCoinUseSateVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new PaperCoinUseSateVerifier();

            /**
             * For example, 3 is in range because it maps to cancelled, while 5 is not.
             */
            public boolean isInRange(int number) {
                return PaperCoinUseSate.forNumber(number) != null;
            }
        }

        private final int value;

        private PaperCoinUseSate(int value) {
            this.value = value;
        }
    }
}
