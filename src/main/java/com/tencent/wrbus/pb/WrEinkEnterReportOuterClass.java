package com.tencent.wrbus.pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class WrEinkEnterReportOuterClass {
    private WrEinkEnterReportOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public interface WrEinkEnterReportOrBuilder extends MessageLiteOrBuilder {
        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getModuleContext();

        ByteString getModuleContextBytes();

        String getScheme();

        ByteString getSchemeBytes();

        boolean hasBaseLog();
    }

    public static final class WrEinkEnterReport extends
            GeneratedMessageLite<WrEinkEnterReport, WrEinkEnterReport.Builder> implements
            WrEinkEnterReportOrBuilder {
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        private static final WrEinkEnterReport DEFAULT_INSTANCE;
        public static final int MODULE_CONTEXT_FIELD_NUMBER = 3;
        private static volatile Parser<WrEinkEnterReport> PARSER = null;
        public static final int SCHEME_FIELD_NUMBER = 2;
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private String scheme_ = "";
        private String moduleContext_ = "";

        private WrEinkEnterReport() {
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<WrEinkEnterReport, Builder> implements
                WrEinkEnterReportOrBuilder {
            private Builder() {
                super(WrEinkEnterReport.DEFAULT_INSTANCE);
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setBaseLog(builderForValue.build());
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setBaseLog(value);
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).mergeBaseLog(value);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).clearBaseLog();
                return this;
            }

            public boolean hasBaseLog() {
                return ((WrEinkEnterReport) this.instance).hasBaseLog();
            }

            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrEinkEnterReport) this.instance).getBaseLog();
            }

            public Builder setScheme(String value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setScheme(value);
                return this;
            }

            public Builder clearScheme() {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).clearScheme();
                return this;
            }

            public String getScheme() {
                return ((WrEinkEnterReport) this.instance).getScheme();
            }

            public ByteString getSchemeBytes() {
                return ((WrEinkEnterReport) this.instance).getSchemeBytes();
            }

            public Builder setSchemeBytes(ByteString value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setSchemeBytes(value);
                return this;
            }

            public Builder setModuleContext(String value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setModuleContext(value);
                return this;
            }

            public Builder clearModuleContext() {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).clearModuleContext();
                return this;
            }

            public String getModuleContext() {
                return ((WrEinkEnterReport) this.instance).getModuleContext();
            }

            public ByteString getModuleContextBytes() {
                return ((WrEinkEnterReport) this.instance).getModuleContextBytes();
            }

            public Builder setModuleContextBytes(ByteString value) {
                copyOnWrite();
                ((WrEinkEnterReport) this.instance).setModuleContextBytes(value);
                return this;
            }
        }

        private void setBaseLog(BaseMsgOuterClass.BaseMsg value) {
            Objects.requireNonNull(value);
            this.baseLog_ = value;
        }

        private void mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
            Objects.requireNonNull(value);
            BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
            if (baseMsg == null || baseMsg == BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
                this.baseLog_ = value;
            } else {
                this.baseLog_ = BaseMsgOuterClass.BaseMsg.newBuilder(this.baseLog_).mergeFrom(value).buildPartial();
            }
        }

        private void clearBaseLog() {
            this.baseLog_ = null;
        }

        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
            return baseMsg == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseMsg;
        }

        private void setScheme(String value) {
            Objects.requireNonNull(value);
            this.scheme_ = value;
        }

        private void clearScheme() {
            this.scheme_ = getDefaultInstance().getScheme();
        }

        public String getScheme() {
            return this.scheme_;
        }

        public ByteString getSchemeBytes() {
            return ByteString.copyFromUtf8(this.scheme_);
        }

        private void setSchemeBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.scheme_ = value.toStringUtf8();
        }

        private void setModuleContext(String value) {
            Objects.requireNonNull(value);
            this.moduleContext_ = value;
        }

        private void clearModuleContext() {
            this.moduleContext_ = getDefaultInstance().getModuleContext();
        }

        public String getModuleContext() {
            return this.moduleContext_;
        }

        public ByteString getModuleContextBytes() {
            return ByteString.copyFromUtf8(this.moduleContext_);
        }

        private void setModuleContextBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.moduleContext_ = value.toStringUtf8();
        }

        public static WrEinkEnterReport parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrEinkEnterReport parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrEinkEnterReport parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrEinkEnterReport parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrEinkEnterReport parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrEinkEnterReport parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrEinkEnterReport parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrEinkEnterReport parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrEinkEnterReport parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static WrEinkEnterReport parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (WrEinkEnterReport) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrEinkEnterReport parseFrom(CodedInputStream input) throws IOException {
            return (WrEinkEnterReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrEinkEnterReport parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (WrEinkEnterReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrEinkEnterReport prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrEinkEnterReport();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002Ȉ\u0003Ȉ", new Object[]{"baseLog_", "scheme_", "moduleContext_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WrEinkEnterReport> parser = PARSER;
                    if (parser == null) {
                        synchronized (WrEinkEnterReport.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            WrEinkEnterReport defaultInstance = new WrEinkEnterReport();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(WrEinkEnterReport.class, defaultInstance);
        }

        public static WrEinkEnterReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<WrEinkEnterReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
