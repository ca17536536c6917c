/*
 * Defines the protobuf-lite enum of speed-measurement kinds, giving each constant a fixed wire
 * number from 0 to 7. The single lookup from number to constant is forNumber; the value map, the
 * verifier and the deprecated valueOf all delegate to it, so they agree on which numbers are
 * known. Unknown numbers yield null there, while getNumber refuses the UNRECOGNIZED placeholder.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WrSpeedTypeOuterClass {
    private WrSpeedTypeOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public enum WrSpeedType implements Internal.EnumLite {
        wr_speed_type_dns(0),
        wr_speed_type_net_connect(1),
        wr_speed_type_tls_connect(2),
        reader_vertical_scroll_frame(3),
        reader_really_page_turn_frame(4),
        reader_really_page_turn_capture(5),
        wr_native_call(6),
        wr_reader_reTypeSetting(7),
        /**
         * Placeholder for numbers outside 0..7; WrSpeedReport.getType returns it when forNumber
         * finds nothing, but forNumber itself never returns it.
         */
        UNRECOGNIZED(-1);
        
        public static final int reader_really_page_turn_capture_VALUE = 5;
        public static final int reader_really_page_turn_frame_VALUE = 4;
        public static final int reader_vertical_scroll_frame_VALUE = 3;
        public static final int wr_native_call_VALUE = 6;
        public static final int wr_reader_reTypeSetting_VALUE = 7;
        public static final int wr_speed_type_dns_VALUE = 0;
        public static final int wr_speed_type_net_connect_VALUE = 1;
        public static final int wr_speed_type_tls_connect_VALUE = 2;
        /**
         * Runtime lookup from wire number to constant; an unknown number such as 8 gives null
         * rather than UNRECOGNIZED.
         */
        private static final Internal.EnumLiteMap<WrSpeedType> internalValueMap = new Internal.EnumLiteMap<WrSpeedType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public WrSpeedType findValueByNumber(int i) {
                return WrSpeedType.forNumber(i);
            }
        };
        private final int value;

        WrSpeedType(int i) {
            this.value = i;
        }

        /**
         * Same result as forNumber, including null for unknown numbers.
         */
        @Deprecated
        public static WrSpeedType valueOf(int i) {
            return forNumber(i);
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // The -1 stored for UNRECOGNIZED is not a real wire number, so this throws instead of
            // returning it; check for UNRECOGNIZED before calling.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        /**
         * Tests 0 through 7 in turn; any other number, including -1, returns null.
         */
        public static WrSpeedType forNumber(int i) {
            if (i == 0) {
                return wr_speed_type_dns;
            }
            if (i == 1) {
                return wr_speed_type_net_connect;
            }
            if (i == 2) {
                return wr_speed_type_tls_connect;
            }
            if (i == 3) {
                return reader_vertical_scroll_frame;
            }
            if (i == 4) {
                return reader_really_page_turn_frame;
            }
            if (i == 5) {
                return reader_really_page_turn_capture;
            }
            if (i == 6) {
                return wr_native_call;
            }
            // Any number that reaches here other than 7 falls out as null.
            if (i != 7) {
                return null;
            }
            return wr_reader_reTypeSetting;
        }

        public static Internal.EnumLiteMap<WrSpeedType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WrSpeedTypeVerifier.INSTANCE;
        }

        private static final class WrSpeedTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new WrSpeedTypeVerifier();

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int i) {
                // A number is in range exactly when forNumber knows it, so 7 passes while 8 and -1
                // fail.
                return WrSpeedType.forNumber(i) != null;
            }
        }
    }
}
