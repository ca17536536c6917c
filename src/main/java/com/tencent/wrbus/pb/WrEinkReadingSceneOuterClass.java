/*
 * Defines a lite protobuf enum of ten reading scenes numbered 0 to 9, plus lookups from wire
 * numbers back to constants. forNumber is the single mapping: valueOf, the value map given to the
 * protobuf runtime and the verifier all delegate to it. So any number outside 0..9 yields null
 * there, and the verifier reports it as out of range. The report message in this package turns
 * that null into UNRECOGNIZED in getScene, while getSceneValue still exposes the raw number.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WrEinkReadingSceneOuterClass {
    private WrEinkReadingSceneOuterClass() {
    }

    /**
     * The body is empty, so calling it leaves the registry unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public enum WrEinkReadingScene implements Internal.EnumLite {
        eink_reading_reading_toolbar(0),
        eink_reading_reading_title_page(1),
        eink_reading_reading_content_page(2),
        eink_reading_reading_purchase_page(3),
        eink_reading_reading_sample_chapter_end_purchase_page(4),
        eink_reading_reading_sample_chapter_end_page(5),
        eink_reading_reading_to_be_continued_page(6),
        eink_reading_reading_last_page(7),
        eink_reading_mp_reading_toolbar(8),
        eink_reading_mp_reading_content_page(9),
        /**
         * Callers such as getScene return this in place of null; its -1 is never handed out by
         * getNumber.
         */
        UNRECOGNIZED(-1);
        
        /**
         * These constants repeat the constructor arguments above, so when a scene is added or
         * renumbered both places must change together.
         */
        public static final int eink_reading_mp_reading_content_page_VALUE = 9;
        public static final int eink_reading_mp_reading_toolbar_VALUE = 8;
        public static final int eink_reading_reading_content_page_VALUE = 2;
        public static final int eink_reading_reading_last_page_VALUE = 7;
        public static final int eink_reading_reading_purchase_page_VALUE = 3;
        public static final int eink_reading_reading_sample_chapter_end_page_VALUE = 5;
        public static final int eink_reading_reading_sample_chapter_end_purchase_page_VALUE = 4;
        public static final int eink_reading_reading_title_page_VALUE = 1;
        public static final int eink_reading_reading_to_be_continued_page_VALUE = 6;
        public static final int eink_reading_reading_toolbar_VALUE = 0;
        /**
         * Holds no state of its own and simply forwards to forNumber, so both lookups always
         * agree.
         */
        private static final Internal.EnumLiteMap<WrEinkReadingScene> internalValueMap = new Internal.EnumLiteMap<WrEinkReadingScene>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public WrEinkReadingScene findValueByNumber(int i2) {
                return WrEinkReadingScene.forNumber(i2);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // If a report holds a scene number of 12, getScene returns UNRECOGNIZED and calling
            // getNumber on that throws. It also means setScene(UNRECOGNIZED) on the report throws,
            // so code that copies unknown values must use getSceneValue and setSceneValue instead.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static WrEinkReadingScene valueOf(int i2) {
            return forNumber(i2);
        }

        /**
         * For example, forNumber(10) and forNumber(-1) both return null; -1 is not mapped to
         * UNRECOGNIZED.
         */
        public static WrEinkReadingScene forNumber(int i2) {
            switch (i2) {
                case 0:
                    return eink_reading_reading_toolbar;
                case 1:
                    return eink_reading_reading_title_page;
                case 2:
                    return eink_reading_reading_content_page;
                case 3:
                    return eink_reading_reading_purchase_page;
                case 4:
                    return eink_reading_reading_sample_chapter_end_purchase_page;
                case 5:
                    return eink_reading_reading_sample_chapter_end_page;
                case 6:
                    return eink_reading_reading_to_be_continued_page;
                case 7:
                    return eink_reading_reading_last_page;
                case 8:
                    return eink_reading_mp_reading_toolbar;
                case 9:
                    return eink_reading_mp_reading_content_page;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WrEinkReadingScene> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WrEinkReadingSceneVerifier.INSTANCE;
        }

        private WrEinkReadingScene(int i2) {
            this.value = i2;
        }

        /**
         * It is a stateless singleton whose isInRange is true for exactly the numbers that
         * forNumber maps, 0 through 9.
         */
        private static final class WrEinkReadingSceneVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new WrEinkReadingSceneVerifier();

            private WrEinkReadingSceneVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int i2) {
                return WrEinkReadingScene.forNumber(i2) != null;
            }
        }
    }
}
