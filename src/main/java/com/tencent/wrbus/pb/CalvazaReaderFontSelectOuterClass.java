package com.tencent.wrbus.pb;

public final class CalvazaReaderFontSelectOuterClass {
    private CalvazaReaderFontSelectOuterClass() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf type {@code CalvazaReaderFontSelect}
     */
    public static final class CalvazaReaderFontSelect extends
            com.google.protobuf.GeneratedMessageLite<
                    CalvazaReaderFontSelect, CalvazaReaderFontSelect.Builder> implements
            CalvazaReaderFontSelectOrBuilder {
        private CalvazaReaderFontSelect() {
            fontId_ = "";
            fontName_ = "";
        }

        public static final int BASE_LOG_FIELD_NUMBER = 1;
        private BaseMsgOuterClass.BaseMsg baseLog_;

        public boolean hasBaseLog() {
            return baseLog_ != null;
        }

        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            return baseLog_ == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseLog_;
        }

        private void setBaseLog(BaseMsgOuterClass.BaseMsg value) {
            java.util.Objects.requireNonNull(value);
            baseLog_ = value;
        }

        private void mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
            java.util.Objects.requireNonNull(value);
            if (baseLog_ != null &&
                    baseLog_ != BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
                baseLog_ =
                        BaseMsgOuterClass.BaseMsg.newBuilder(baseLog_).mergeFrom(value).buildPartial();
            } else {
                baseLog_ = value;
            }
        }

        private void clearBaseLog() {
            baseLog_ = null;
        }

        public static final int FONTID_FIELD_NUMBER = 2;
        private String fontId_;

        public String getFontId() {
            return fontId_;
        }

        public com.google.protobuf.ByteString
        getFontIdBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(fontId_);
        }

        private void setFontId(
                String value) {
            java.util.Objects.requireNonNull(value);
            fontId_ = value;
        }

        private void clearFontId() {

            fontId_ = getDefaultInstance().getFontId();
        }

        private void setFontIdBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);

            fontId_ = value.toStringUtf8();
        }

        public static final int FONTNAME_FIELD_NUMBER = 3;
        private String fontName_;

        public String getFontName() {
            return fontName_;
        }

        public com.google.protobuf.ByteString
        getFontNameBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(fontName_);
        }

        private void setFontName(
                String value) {
            java.util.Objects.requireNonNull(value);
            fontName_ = value;
        }

        private void clearFontName() {

            fontName_ = getDefaultInstance().getFontName();
        }

        private void setFontNameBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);

            fontName_ = value.toStringUtf8();
        }

        public static CalvazaReaderFontSelect parseFrom(
                java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static CalvazaReaderFontSelect parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CalvazaReaderFontSelect parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static CalvazaReaderFontSelect parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CalvazaReaderFontSelect parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static CalvazaReaderFontSelect parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CalvazaReaderFontSelect parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static CalvazaReaderFontSelect parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CalvazaReaderFontSelect parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CalvazaReaderFontSelect parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CalvazaReaderFontSelect parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static CalvazaReaderFontSelect parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CalvazaReaderFontSelect prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code CalvazaReaderFontSelect}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        CalvazaReaderFontSelect, Builder> implements
                CalvazaReaderFontSelectOrBuilder {
            // Construct using CalvazaReaderFontSelect.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override

            public boolean hasBaseLog() {
                return instance.hasBaseLog();
            }

            @Override

            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return instance.getBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                instance.setBaseLog(value);
                return this;
            }

            public Builder setBaseLog(
                    BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
                copyOnWrite();
                instance.setBaseLog(builderForValue.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                instance.mergeBaseLog(value);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                instance.clearBaseLog();
                return this;
            }

            @Override

            public String getFontId() {
                return instance.getFontId();
            }

            @Override

            public com.google.protobuf.ByteString
            getFontIdBytes() {
                return instance.getFontIdBytes();
            }

            public Builder setFontId(
                    String value) {
                copyOnWrite();
                instance.setFontId(value);
                return this;
            }

            public Builder clearFontId() {
                copyOnWrite();
                instance.clearFontId();
                return this;
            }

            public Builder setFontIdBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setFontIdBytes(value);
                return this;
            }

            @Override

            public String getFontName() {
                return instance.getFontName();
            }

            @Override

            public com.google.protobuf.ByteString
            getFontNameBytes() {
                return instance.getFontNameBytes();
            }

            public Builder setFontName(
                    String value) {
                copyOnWrite();
                instance.setFontName(value);
                return this;
            }

            public Builder clearFontName() {
                copyOnWrite();
                instance.clearFontName();
                return this;
            }

            public Builder setFontNameBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setFontNameBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CalvazaReaderFontSelect();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "baseLog_",
                            "fontId_",
                            "fontName_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208" +
                                    "\u0003\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<CalvazaReaderFontSelect> parser = PARSER;
                    if (parser == null) {
                        synchronized (CalvazaReaderFontSelect.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<CalvazaReaderFontSelect>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static final CalvazaReaderFontSelect DEFAULT_INSTANCE;

        static {
            CalvazaReaderFontSelect defaultInstance = new CalvazaReaderFontSelect();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    CalvazaReaderFontSelect.class, defaultInstance);
        }

        public static CalvazaReaderFontSelect getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<CalvazaReaderFontSelect> PARSER;

        public static com.google.protobuf.Parser<CalvazaReaderFontSelect> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    public interface CalvazaReaderFontSelectOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {

        boolean hasBaseLog();

        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getFontId();

        com.google.protobuf.ByteString
        getFontIdBytes();

        String getFontName();

        com.google.protobuf.ByteString
        getFontNameBytes();
    }
}
