/*
 * Maps the two wire values 0 and 1 onto the constants calvaza and wehear and back. forNumber
 * carries the only lookup, and valueOf, the map from internalGetValueMap and the verifier's
 * isInRange each delegate to it, so their answers agree for every int.
 */
package com.tencent.wrbus.pb;

/**
 * Has a private constructor and an empty registerAllExtensions, so it exists only to host the
 * enum.
 */
public final class WhAlbumSourceControlAppOuterClass {
    private WhAlbumSourceControlAppOuterClass() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code WhAlbumSourceControlApp}
     */
    public enum WhAlbumSourceControlApp
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>calvaza = 0;</code>
         */
        calvaza(0),
        /**
         * <code>wehear = 1;</code>
         */
        wehear(1),
        /**
         * Carries -1, which no case of forNumber returns; getNumber refuses it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>calvaza = 0;</code>
         */
        public static final int calvaza_VALUE = 0;
        /**
         * <code>wehear = 1;</code>
         */
        public static final int wehear_VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                // Throwing here keeps the sentinel's -1 from ever being reported as a valid
                // number.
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
        public static WhAlbumSourceControlApp valueOf(int value) {
            // Gives the same result as forNumber for every input, including null for unknown
            // numbers.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static WhAlbumSourceControlApp forNumber(int value) {
            // Any number other than 0 and 1 gives null, not UNRECOGNIZED: forNumber(1) is wehear,
            // while forNumber(2) is null.
            switch (value) {
                case 0:
                    return calvaza;
                case 1:
                    return wehear;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<WhAlbumSourceControlApp>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                WhAlbumSourceControlApp> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<WhAlbumSourceControlApp>() {
                    public WhAlbumSourceControlApp findValueByNumber(int number) {
                        return WhAlbumSourceControlApp.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return WhAlbumSourceControlAppVerifier.INSTANCE;
        }

        private static final class WhAlbumSourceControlAppVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new WhAlbumSourceControlAppVerifier();

            /**
             * Accepts exactly 0 and 1, since forNumber yields a non-null constant only for those
             * two cases.
             */
            public boolean isInRange(int number) {
                return WhAlbumSourceControlApp.forNumber(number) != null;
            }
        }

        private final int value;

        /**
         * Stores the wire number given at each declaration; getNumber returns it for every
         * constant except the sentinel.
         */
        private WhAlbumSourceControlApp(int value) {
            this.value = value;
        }
    }
}
