package com.tencent.wrbus.pb;

/**
 * Holder for the PushChannel enum only; the private constructor keeps it from being instantiated.
 */
public final class PushChannelOuterClass {
    private PushChannelOuterClass() {
    }

    /**
     * Nothing is registered because this type declares no extensions.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code PushChannel}
     */
    public enum PushChannel
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>push_ios = 0;</code>
         */
        push_ios(0),
        /**
         * <code>hw = 1;</code>
         */
        hw(1),
        /**
         * <code>vivo = 2;</code>
         */
        vivo(2),
        /**
         * <code>oppo = 3;</code>
         */
        oppo(3),
        /**
         * <code>xm = 4;</code>
         */
        xm(4),
        /**
         * Represents a channel number this enum does not list. The -1 is only a marker and never
         * goes onto the wire.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>push_ios = 0;</code>
         */
        public static final int push_ios_VALUE = 0;
        /**
         * <code>hw = 1;</code>
         */
        public static final int hw_VALUE = 1;
        /**
         * <code>vivo = 2;</code>
         */
        public static final int vivo_VALUE = 2;
        /**
         * <code>oppo = 3;</code>
         */
        public static final int oppo_VALUE = 3;
        /**
         * <code>xm = 4;</code>
         */
        public static final int xm_VALUE = 4;


        public final int getNumber() {
            // Only UNRECOGNIZED lacks a real number, so asking it for one throws
            // IllegalArgumentException.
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
        public static PushChannel valueOf(int value) {
            // Overloads by int rather than String and simply delegates to forNumber.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static PushChannel forNumber(int value) {
            // This switch is the single source for number lookups, used by the value map and the
            // verifier as well.
            switch (value) {
                case 0:
                    return push_ios;
                case 1:
                    return hw;
                case 2:
                    return vivo;
                case 3:
                    return oppo;
                case 4:
                    return xm;
                default:
                    // Numbers outside 0 to 4 return null rather than UNRECOGNIZED, so a null check
                    // is required.
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<PushChannel>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Lookup object for the protobuf runtime; it returns the same nulls as forNumber.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                PushChannel> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<PushChannel>() {
                    public PushChannel findValueByNumber(int number) {
                        return PushChannel.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return PushChannelVerifier.INSTANCE;
        }

        private static final class PushChannelVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new PushChannelVerifier();

            /**
             * True only for 0 to 4; for example, 4 passes and -1 fails.
             */
            public boolean isInRange(int number) {
                return PushChannel.forNumber(number) != null;
            }
        }

        private final int value;

        private PushChannel(int value) {
            this.value = value;
        }
    }
}
