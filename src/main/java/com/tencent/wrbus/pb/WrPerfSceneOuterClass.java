/*
 * Defines a protobuf-lite enum of performance scene numbers, mapping the wire integers 0 to 4 to
 * named constants and keeping UNRECOGNIZED for anything else. The forNumber method is the one
 * lookup behind valueOf, the value map and the verifier, so a change there changes all three. The
 * outer class cannot be instantiated, and its extension hook registers nothing.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WrPerfSceneOuterClass {
    private WrPerfSceneOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WrPerfScene implements Internal.EnumLite {
        perf_scene_invalid(0),
        perf_scene_reader(1),
        perf_scene_shelf(2),
        perf_scene_reader_really_page_turn(3),
        perf_scene_reader_vertical_page_scroll(4),
        /**
         * UNRECOGNIZED carries -1 only as a placeholder, and getNumber refuses to return it.
         */
        UNRECOGNIZED(-1);
        
        public static final int perf_scene_invalid_VALUE = 0;
        public static final int perf_scene_reader_VALUE = 1;
        public static final int perf_scene_reader_really_page_turn_VALUE = 3;
        public static final int perf_scene_reader_vertical_page_scroll_VALUE = 4;
        public static final int perf_scene_shelf_VALUE = 2;
        private static final Internal.EnumLiteMap<WrPerfScene> internalValueMap = new Internal.EnumLiteMap<WrPerfScene>() {
            @Override
            public WrPerfScene findValueByNumber(int number) {
                return WrPerfScene.forNumber(number);
            }
        };
        private final int value;

        private WrPerfScene(int value2) {
            this.value = value2;
        }

        @Deprecated
        public static WrPerfScene valueOf(int value2) {
            return forNumber(value2);
        }

        /**
         * Any number outside 0 to 4 gives null rather than UNRECOGNIZED, so forNumber(5) and
         * forNumber(-1) both return null, and callers must substitute a value themselves.
         */
        public static WrPerfScene forNumber(int value2) {
            if (value2 == 0) {
                return perf_scene_invalid;
            }
            if (value2 == 1) {
                return perf_scene_reader;
            }
            if (value2 == 2) {
                return perf_scene_shelf;
            }
            if (value2 == 3) {
                return perf_scene_reader_really_page_turn;
            }
            if (value2 != 4) {
                return null;
            }
            return perf_scene_reader_vertical_page_scroll;
        }

        public static Internal.EnumLiteMap<WrPerfScene> internalGetValueMap() {
            return internalValueMap;
        }

        private static final class WrPerfSceneVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new WrPerfSceneVerifier();

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int number) {
                // True exactly for 0 to 4, because it only checks whether forNumber found a
                // constant.
                return WrPerfScene.forNumber(number) != null;
            }
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WrPerfSceneVerifier.INSTANCE;
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // This check keeps the -1 placeholder from being used as a real wire number, so
            // calling getNumber on UNRECOGNIZED throws instead of encoding -1.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
