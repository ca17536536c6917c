/*
 * Maps the four wire values 0 to 3 onto the source_control_scene constants and back. forNumber
 * holds the whole mapping in its switch, and valueOf, the EnumLiteMap in internalValueMap and the
 * verifier's isInRange all call it. An unknown number is therefore null to each of them and out of
 * range to the verifier. getNumber goes the reverse direction and works for every constant except
 * UNRECOGNIZED.
 */
package com.tencent.wrbus.pb;

/**
 * Cannot be instantiated, and registerAllExtensions does nothing; the class is only a namespace
 * for the enum.
 */
public final class WhAlbumSourceControlSceneOuterClass {
    private WhAlbumSourceControlSceneOuterClass() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code WhAlbumSourceControlScene}
     */
    public enum WhAlbumSourceControlScene
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>source_control_scene_default = 0;</code>
         */
        source_control_scene_default(0),
        /**
         * <code>source_control_scene_recommend = 1;</code>
         */
        source_control_scene_recommend(1),
        /**
         * <code>source_control_scene_search = 2;</code>
         */
        source_control_scene_search(2),
        /**
         * <code>source_control_scene_push = 3;</code>
         */
        source_control_scene_push(3),
        /**
         * Holds -1, which matches no switch case, so a lookup never yields this constant.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>source_control_scene_default = 0;</code>
         */
        public static final int source_control_scene_default_VALUE = 0;
        /**
         * <code>source_control_scene_recommend = 1;</code>
         */
        public static final int source_control_scene_recommend_VALUE = 1;
        /**
         * <code>source_control_scene_search = 2;</code>
         */
        public static final int source_control_scene_search_VALUE = 2;
        /**
         * <code>source_control_scene_push = 3;</code>
         */
        public static final int source_control_scene_push_VALUE = 3;


        public final int getNumber() {
            // Only the sentinel fails here. For every other constant, getNumber returns the number
            // that forNumber maps back: source_control_scene_search gives 2, and forNumber(2)
            // gives source_control_scene_search again.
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
        public static WhAlbumSourceControlScene valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static WhAlbumSourceControlScene forNumber(int value) {
            // Numbers outside 0 to 3 fall to default and give null, for example forNumber(5) or
            // forNumber(-1), so callers must handle null themselves.
            switch (value) {
                case 0:
                    return source_control_scene_default;
                case 1:
                    return source_control_scene_recommend;
                case 2:
                    return source_control_scene_search;
                case 3:
                    return source_control_scene_push;
                default:
                    return null;
            }
        }

        /**
         * Returns the one shared map instance rather than building a new one on each call.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<WhAlbumSourceControlScene>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                WhAlbumSourceControlScene> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<WhAlbumSourceControlScene>() {
                    // Gives the same answer as forNumber, so null for unmapped numbers.
                    public WhAlbumSourceControlScene findValueByNumber(int number) {
                        return WhAlbumSourceControlScene.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return WhAlbumSourceControlSceneVerifier.INSTANCE;
        }

        private static final class WhAlbumSourceControlSceneVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new WhAlbumSourceControlSceneVerifier();

            /**
             * isInRange(3) is true through source_control_scene_push, while isInRange(4) is false
             * because the lookup gives null.
             */
            public boolean isInRange(int number) {
                return WhAlbumSourceControlScene.forNumber(number) != null;
            }
        }

        /**
         * Fixed for each constant by the private constructor; the sentinel holds -1.
         */
        private final int value;

        private WhAlbumSourceControlScene(int value) {
            this.value = value;
        }
    }
}
