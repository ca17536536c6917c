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

public final class WrSpeedReportOuterClass {
    private WrSpeedReportOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class WrSpeedReport extends GeneratedMessageLite<WrSpeedReport, WrSpeedReport.Builder> implements WrSpeedReportOrBuilder {
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        public static final int CONTEXT_FIELD_NUMBER = 6;
        public static final int COUNT_FIELD_NUMBER = 5;
        private static final WrSpeedReport DEFAULT_INSTANCE;
        public static final int KEY_FIELD_NUMBER = 3;
        private static volatile Parser<WrSpeedReport> PARSER = null;
        public static final int SID_FIELD_NUMBER = 7;
        public static final int TIME_FIELD_NUMBER = 4;
        public static final int TYPE_FIELD_NUMBER = 2;
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private long count_;
        private long sid_;
        private long time_;
        private int type_;
        private String key_ = "";
        private String context_ = "";

        static {
            WrSpeedReport wrSpeedReport = new WrSpeedReport();
            DEFAULT_INSTANCE = wrSpeedReport;
            GeneratedMessageLite.registerDefaultInstance(WrSpeedReport.class, wrSpeedReport);
        }

        private WrSpeedReport() {
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
            return baseMsg == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseMsg;
        }

        private void setBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
            Objects.requireNonNull(baseMsg);
            this.baseLog_ = baseMsg;
        }

        private void mergeBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
            Objects.requireNonNull(baseMsg);
            BaseMsgOuterClass.BaseMsg baseMsg2 = this.baseLog_;
            if (baseMsg2 == null || baseMsg2 == BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
                this.baseLog_ = baseMsg;
            } else {
                this.baseLog_ = BaseMsgOuterClass.BaseMsg.newBuilder(this.baseLog_).mergeFrom(baseMsg).buildPartial();
            }
        }

        private void clearBaseLog() {
            this.baseLog_ = null;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public int getTypeValue() {
            return this.type_;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public WrSpeedTypeOuterClass.WrSpeedType getType() {
            WrSpeedTypeOuterClass.WrSpeedType forNumber = WrSpeedTypeOuterClass.WrSpeedType.forNumber(this.type_);
            return forNumber == null ? WrSpeedTypeOuterClass.WrSpeedType.UNRECOGNIZED : forNumber;
        }

        private void setType(WrSpeedTypeOuterClass.WrSpeedType wrSpeedType) {
            this.type_ = wrSpeedType.getNumber();
        }

        private void setTypeValue(int i) {
            this.type_ = i;
        }

        private void clearType() {
            this.type_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public String getKey() {
            return this.key_;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public ByteString getKeyBytes() {
            return ByteString.copyFromUtf8(this.key_);
        }

        private void setKey(String str) {
            Objects.requireNonNull(str);
            this.key_ = str;
        }

        private void clearKey() {
            this.key_ = getDefaultInstance().getKey();
        }

        private void setKeyBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.key_ = byteString.toStringUtf8();
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public long getTime() {
            return this.time_;
        }

        private void setTime(long j) {
            this.time_ = j;
        }

        private void clearTime() {
            this.time_ = 0L;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public long getCount() {
            return this.count_;
        }

        private void setCount(long j) {
            this.count_ = j;
        }

        private void clearCount() {
            this.count_ = 0L;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public String getContext() {
            return this.context_;
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public ByteString getContextBytes() {
            return ByteString.copyFromUtf8(this.context_);
        }

        private void setContext(String str) {
            Objects.requireNonNull(str);
            this.context_ = str;
        }

        private void clearContext() {
            this.context_ = getDefaultInstance().getContext();
        }

        private void setContextBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.context_ = byteString.toStringUtf8();
        }

        @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
        public long getSid() {
            return this.sid_;
        }

        private void setSid(long j) {
            this.sid_ = j;
        }

        private void clearSid() {
            this.sid_ = 0L;
        }

        public static WrSpeedReport parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static WrSpeedReport parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static WrSpeedReport parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static WrSpeedReport parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static WrSpeedReport parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static WrSpeedReport parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static WrSpeedReport parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrSpeedReport parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrSpeedReport parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrSpeedReport parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrSpeedReport parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static WrSpeedReport parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrSpeedReport wrSpeedReport) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(wrSpeedReport);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WrSpeedReport, Builder> implements WrSpeedReportOrBuilder {
            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public boolean hasBaseLog() {
                return ((WrSpeedReport) this.instance).hasBaseLog();
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrSpeedReport) this.instance).getBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setBaseLog(baseMsg);
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builder) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setBaseLog(builder.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).mergeBaseLog(baseMsg);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearBaseLog();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public int getTypeValue() {
                return ((WrSpeedReport) this.instance).getTypeValue();
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public WrSpeedTypeOuterClass.WrSpeedType getType() {
                return ((WrSpeedReport) this.instance).getType();
            }

            public Builder setTypeValue(int i) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setTypeValue(i);
                return this;
            }

            public Builder setType(WrSpeedTypeOuterClass.WrSpeedType wrSpeedType) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setType(wrSpeedType);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearType();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public String getKey() {
                return ((WrSpeedReport) this.instance).getKey();
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public ByteString getKeyBytes() {
                return ((WrSpeedReport) this.instance).getKeyBytes();
            }

            public Builder setKey(String str) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setKey(str);
                return this;
            }

            public Builder clearKey() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearKey();
                return this;
            }

            public Builder setKeyBytes(ByteString byteString) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setKeyBytes(byteString);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public long getTime() {
                return ((WrSpeedReport) this.instance).getTime();
            }

            public Builder setTime(long j) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setTime(j);
                return this;
            }

            public Builder clearTime() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearTime();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public long getCount() {
                return ((WrSpeedReport) this.instance).getCount();
            }

            public Builder setCount(long j) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setCount(j);
                return this;
            }

            public Builder clearCount() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearCount();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public String getContext() {
                return ((WrSpeedReport) this.instance).getContext();
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public ByteString getContextBytes() {
                return ((WrSpeedReport) this.instance).getContextBytes();
            }

            public Builder setContext(String str) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setContext(str);
                return this;
            }

            public Builder clearContext() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearContext();
                return this;
            }

            public Builder setContextBytes(ByteString byteString) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setContextBytes(byteString);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReportOrBuilder
            public long getSid() {
                return ((WrSpeedReport) this.instance).getSid();
            }

            public Builder setSid(long j) {
                copyOnWrite();
                ((WrSpeedReport) this.instance).setSid(j);
                return this;
            }

            public Builder clearSid() {
                copyOnWrite();
                ((WrSpeedReport) this.instance).clearSid();
                return this;
            }

            private Builder() {
                super(WrSpeedReport.DEFAULT_INSTANCE);
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrSpeedReport();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objArr = {"baseLog_", "type_", "key_", "time_", "count_", "context_", "sid_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0007\0\0\u0001\u0007\u0007\0\0\0\u0001\t\u0002\f\u0003\u0208\u0004\u0002\u0005\u0002\u0006\u0208\u0007\u0002", objArr);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WrSpeedReport> parser = PARSER;
                    if (parser == null) {
                        synchronized (WrSpeedReport.class) {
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

        public static WrSpeedReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<WrSpeedReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface WrSpeedReportOrBuilder extends MessageLiteOrBuilder {
        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getContext();

        ByteString getContextBytes();

        long getCount();

        String getKey();

        ByteString getKeyBytes();

        long getSid();

        long getTime();

        WrSpeedTypeOuterClass.WrSpeedType getType();

        int getTypeValue();

        boolean hasBaseLog();
    }
}
