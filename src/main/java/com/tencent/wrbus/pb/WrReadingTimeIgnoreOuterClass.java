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

public final class WrReadingTimeIgnoreOuterClass {
    private WrReadingTimeIgnoreOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class WrReadingTimeIgnore extends GeneratedMessageLite<WrReadingTimeIgnore, WrReadingTimeIgnore.Builder> implements WrReadingTimeIgnoreOrBuilder {
        public static final int ADDITIONALINFO_FIELD_NUMBER = 6;
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        public static final int BOOKID_FIELD_NUMBER = 2;
        private static final WrReadingTimeIgnore DEFAULT_INSTANCE = new WrReadingTimeIgnore();
        public static final int DURATION_FIELD_NUMBER = 4;
        private static volatile Parser<WrReadingTimeIgnore> PARSER = null;
        public static final int REASON_FIELD_NUMBER = 5;
        public static final int TYPE_FIELD_NUMBER = 3;
        private String additionalinfo_ = "";
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private String bookid_ = "";
        private long duration_;
        private String reason_ = "";
        private String type_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(WrReadingTimeIgnore.class, DEFAULT_INSTANCE);
        }

        private WrReadingTimeIgnore() {
        }

        public static WrReadingTimeIgnore getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void clearBaseLog() {
            this.baseLog_ = null;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
            return baseMsg == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseMsg;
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

        private void clearBookid() {
            this.bookid_ = getDefaultInstance().getBookid();
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public String getBookid() {
            return this.bookid_;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public ByteString getBookidBytes() {
            return ByteString.copyFromUtf8(this.bookid_);
        }

        private void setBookid(String value) {
            Objects.requireNonNull(value);
            this.bookid_ = value;
        }

        private void setBookidBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.bookid_ = value.toStringUtf8();
        }

        private void clearType() {
            this.type_ = getDefaultInstance().getType();
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public String getType() {
            return this.type_;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public ByteString getTypeBytes() {
            return ByteString.copyFromUtf8(this.type_);
        }

        private void setType(String value) {
            Objects.requireNonNull(value);
            this.type_ = value;
        }

        private void setTypeBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.type_ = value.toStringUtf8();
        }

        private void clearDuration() {
            this.duration_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public long getDuration() {
            return this.duration_;
        }

        private void setDuration(long value) {
            this.duration_ = value;
        }

        private void clearReason() {
            this.reason_ = getDefaultInstance().getReason();
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public String getReason() {
            return this.reason_;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public ByteString getReasonBytes() {
            return ByteString.copyFromUtf8(this.reason_);
        }

        private void setReason(String value) {
            Objects.requireNonNull(value);
            this.reason_ = value;
        }

        private void setReasonBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.reason_ = value.toStringUtf8();
        }

        private void clearAdditionalinfo() {
            this.additionalinfo_ = getDefaultInstance().getAdditionalinfo();
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public String getAdditionalinfo() {
            return this.additionalinfo_;
        }

        @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
        public ByteString getAdditionalinfoBytes() {
            return ByteString.copyFromUtf8(this.additionalinfo_);
        }

        private void setAdditionalinfo(String value) {
            Objects.requireNonNull(value);
            this.additionalinfo_ = value;
        }

        private void setAdditionalinfoBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.additionalinfo_ = value.toStringUtf8();
        }

        public static WrReadingTimeIgnore parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrReadingTimeIgnore parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrReadingTimeIgnore parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrReadingTimeIgnore parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrReadingTimeIgnore parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrReadingTimeIgnore parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrReadingTimeIgnore parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrReadingTimeIgnore parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrReadingTimeIgnore parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static WrReadingTimeIgnore parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrReadingTimeIgnore parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrReadingTimeIgnore parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrReadingTimeIgnore prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<WrReadingTimeIgnore> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WrReadingTimeIgnore, Builder> implements WrReadingTimeIgnoreOrBuilder {
            private Builder() {
                super(WrReadingTimeIgnore.DEFAULT_INSTANCE);
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public boolean hasBaseLog() {
                return ((WrReadingTimeIgnore) this.instance).hasBaseLog();
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrReadingTimeIgnore) this.instance).getBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setBaseLog(value);
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setBaseLog(builderForValue.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).mergeBaseLog(value);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearBaseLog();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public String getBookid() {
                return ((WrReadingTimeIgnore) this.instance).getBookid();
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public ByteString getBookidBytes() {
                return ((WrReadingTimeIgnore) this.instance).getBookidBytes();
            }

            public Builder setBookid(String value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setBookid(value);
                return this;
            }

            public Builder clearBookid() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearBookid();
                return this;
            }

            public Builder setBookidBytes(ByteString value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setBookidBytes(value);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public String getType() {
                return ((WrReadingTimeIgnore) this.instance).getType();
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public ByteString getTypeBytes() {
                return ((WrReadingTimeIgnore) this.instance).getTypeBytes();
            }

            public Builder setType(String value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setType(value);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearType();
                return this;
            }

            public Builder setTypeBytes(ByteString value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setTypeBytes(value);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public long getDuration() {
                return ((WrReadingTimeIgnore) this.instance).getDuration();
            }

            public Builder setDuration(long value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setDuration(value);
                return this;
            }

            public Builder clearDuration() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearDuration();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public String getReason() {
                return ((WrReadingTimeIgnore) this.instance).getReason();
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public ByteString getReasonBytes() {
                return ((WrReadingTimeIgnore) this.instance).getReasonBytes();
            }

            public Builder setReason(String value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setReason(value);
                return this;
            }

            public Builder clearReason() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearReason();
                return this;
            }

            public Builder setReasonBytes(ByteString value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setReasonBytes(value);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public String getAdditionalinfo() {
                return ((WrReadingTimeIgnore) this.instance).getAdditionalinfo();
            }

            @Override // com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnoreOrBuilder
            public ByteString getAdditionalinfoBytes() {
                return ((WrReadingTimeIgnore) this.instance).getAdditionalinfoBytes();
            }

            public Builder setAdditionalinfo(String value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setAdditionalinfo(value);
                return this;
            }

            public Builder clearAdditionalinfo() {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).clearAdditionalinfo();
                return this;
            }

            public Builder setAdditionalinfoBytes(ByteString value) {
                copyOnWrite();
                ((WrReadingTimeIgnore) this.instance).setAdditionalinfoBytes(value);
                return this;
            }
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrReadingTimeIgnore();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\t\u0002Ȉ\u0003Ȉ\u0004\u0002\u0005Ȉ\u0006Ȉ", new Object[]{"baseLog_", "bookid_", "type_", "duration_", "reason_", "additionalinfo_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WrReadingTimeIgnore> prevParser = PARSER;
                    if (prevParser == null) {
                        synchronized (WrReadingTimeIgnore.class) {
                            prevParser = PARSER;
                            if (prevParser == null) {
                                prevParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = prevParser;
                            }
                        }
                    }
                    return prevParser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public interface WrReadingTimeIgnoreOrBuilder extends MessageLiteOrBuilder {
        String getAdditionalinfo();

        ByteString getAdditionalinfoBytes();

        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getBookid();

        ByteString getBookidBytes();

        long getDuration();

        String getReason();

        ByteString getReasonBytes();

        String getType();

        ByteString getTypeBytes();

        boolean hasBaseLog();
    }
}
