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

public final class WrIssueReportOuterClass {
    private WrIssueReportOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class WrIssueReport extends GeneratedMessageLite<WrIssueReport, WrIssueReport.Builder> implements WrIssueReportOrBuilder {
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        public static final int CONTENT_FIELD_NUMBER = 5;
        public static final int CONTEXT_FIELD_NUMBER = 7;
        public static final int COUNT_FIELD_NUMBER = 6;
        private static final WrIssueReport DEFAULT_INSTANCE = new WrIssueReport();
        public static final int KEY_FIELD_NUMBER = 4;
        private static volatile Parser<WrIssueReport> PARSER = null;
        public static final int SID_FIELD_NUMBER = 8;
        public static final int TAG_FIELD_NUMBER = 3;
        public static final int TYPE_FIELD_NUMBER = 2;
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private long count_;
        private long sid_;
        private int type_;
        private String tag_ = "";
        private String key_ = "";
        private String content_ = "";
        private String context_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(WrIssueReport.class, DEFAULT_INSTANCE);
        }

        private WrIssueReport() {
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
            return baseMsg == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseMsg;
        }

        private void setBaseLog(BaseMsgOuterClass.BaseMsg baseLog) {
            if (baseLog != null) {
                this.baseLog_ = baseLog;
                return;
            }
            throw new NullPointerException();
        }

        private void mergeBaseLog(BaseMsgOuterClass.BaseMsg baseLog) {
            if (baseLog != null) {
                BaseMsgOuterClass.BaseMsg baseMsg = this.baseLog_;
                if (baseMsg == null || baseMsg == BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
                    this.baseLog_ = baseLog;
                } else {
                    this.baseLog_ = BaseMsgOuterClass.BaseMsg.newBuilder(this.baseLog_).mergeFrom(baseLog).buildPartial();
                }
            } else {
                throw new NullPointerException();
            }
        }

        private void clearBaseLog() {
            this.baseLog_ = null;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public int getTypeValue() {
            return this.type_;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public IssueTypeOuterClass.IssueType getType() {
            IssueTypeOuterClass.IssueType result = IssueTypeOuterClass.IssueType.forNumber(this.type_);
            return result == null ? IssueTypeOuterClass.IssueType.UNRECOGNIZED : result;
        }

        private void setTypeValue(int value) {
            this.type_ = value;
        }

        private void setType(IssueTypeOuterClass.IssueType value) {
            this.type_ = value.getNumber();
        }

        private void clearType() {
            this.type_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public String getTag() {
            return this.tag_;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public ByteString getTagBytes() {
            return ByteString.copyFromUtf8(this.tag_);
        }

        private void setTag(String value) {
            if (value != null) {
                this.tag_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setTagBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.tag_ = value.toStringUtf8();
        }

        private void clearTag() {
            this.tag_ = getDefaultInstance().getTag();
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public String getKey() {
            return this.key_;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public ByteString getKeyBytes() {
            return ByteString.copyFromUtf8(this.key_);
        }

        private void setKey(String value) {
            if (value != null) {
                this.key_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setKeyBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.key_ = value.toStringUtf8();
        }

        private void clearKey() {
            this.key_ = getDefaultInstance().getKey();
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public String getContent() {
            return this.content_;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public ByteString getContentBytes() {
            return ByteString.copyFromUtf8(this.content_);
        }

        private void setContent(String value) {
            if (value != null) {
                this.content_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setContentBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.content_ = value.toStringUtf8();
        }

        private void clearContent() {
            this.content_ = getDefaultInstance().getContent();
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public long getCount() {
            return this.count_;
        }

        private void setCount(long value) {
            this.count_ = value;
        }

        private void clearCount() {
            this.count_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public String getContext() {
            return this.context_;
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public ByteString getContextBytes() {
            return ByteString.copyFromUtf8(this.context_);
        }

        private void setContext(String value) {
            if (value != null) {
                this.context_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setContextBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.context_ = value.toStringUtf8();
        }

        private void clearContext() {
            this.context_ = getDefaultInstance().getContext();
        }

        @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
        public long getSid() {
            return this.sid_;
        }

        private void setSid(long value) {
            this.sid_ = value;
        }

        private void clearSid() {
            this.sid_ = 0;
        }

        public static WrIssueReport parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrIssueReport parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrIssueReport parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrIssueReport parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrIssueReport parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static WrIssueReport parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static WrIssueReport parseFrom(InputStream input) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrIssueReport parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrIssueReport parseDelimitedFrom(InputStream input) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static WrIssueReport parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static WrIssueReport parseFrom(CodedInputStream input) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static WrIssueReport parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (WrIssueReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrIssueReport prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WrIssueReport, Builder> implements WrIssueReportOrBuilder {
            private Builder() {
                super(WrIssueReport.DEFAULT_INSTANCE);
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public boolean hasBaseLog() {
                return ((WrIssueReport) this.instance).hasBaseLog();
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrIssueReport) this.instance).getBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setBaseLog(value);
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setBaseLog((BaseMsgOuterClass.BaseMsg) builderForValue.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).mergeBaseLog(value);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearBaseLog();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public int getTypeValue() {
                return ((WrIssueReport) this.instance).getTypeValue();
            }

            public Builder setTypeValue(int value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setTypeValue(value);
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public IssueTypeOuterClass.IssueType getType() {
                return ((WrIssueReport) this.instance).getType();
            }

            public Builder setType(IssueTypeOuterClass.IssueType value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setType(value);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearType();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public String getTag() {
                return ((WrIssueReport) this.instance).getTag();
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public ByteString getTagBytes() {
                return ((WrIssueReport) this.instance).getTagBytes();
            }

            public Builder setTag(String value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setTag(value);
                return this;
            }

            public Builder setTagBytes(ByteString value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setTagBytes(value);
                return this;
            }

            public Builder clearTag() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearTag();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public String getKey() {
                return ((WrIssueReport) this.instance).getKey();
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public ByteString getKeyBytes() {
                return ((WrIssueReport) this.instance).getKeyBytes();
            }

            public Builder setKey(String value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setKey(value);
                return this;
            }

            public Builder setKeyBytes(ByteString value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setKeyBytes(value);
                return this;
            }

            public Builder clearKey() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearKey();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public String getContent() {
                return ((WrIssueReport) this.instance).getContent();
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public ByteString getContentBytes() {
                return ((WrIssueReport) this.instance).getContentBytes();
            }

            public Builder setContent(String value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setContent(value);
                return this;
            }

            public Builder setContentBytes(ByteString value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setContentBytes(value);
                return this;
            }

            public Builder clearContent() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearContent();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public long getCount() {
                return ((WrIssueReport) this.instance).getCount();
            }

            public Builder setCount(long value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setCount(value);
                return this;
            }

            public Builder clearCount() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearCount();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public String getContext() {
                return ((WrIssueReport) this.instance).getContext();
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public ByteString getContextBytes() {
                return ((WrIssueReport) this.instance).getContextBytes();
            }

            public Builder setContext(String value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setContext(value);
                return this;
            }

            public Builder setContextBytes(ByteString value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setContextBytes(value);
                return this;
            }

            public Builder clearContext() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearContext();
                return this;
            }

            @Override // com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReportOrBuilder
            public long getSid() {
                return ((WrIssueReport) this.instance).getSid();
            }

            public Builder setSid(long value) {
                copyOnWrite();
                ((WrIssueReport) this.instance).setSid(value);
                return this;
            }

            public Builder clearSid() {
                copyOnWrite();
                ((WrIssueReport) this.instance).clearSid();
                return this;
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrIssueReport();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO: {
                    // Field names in declaration order, paired with the lite runtime's encoded field layout
                    Object[] fieldNames = {"baseLog_", "type_", "tag_", "key_", "content_", "count_", "context_", "sid_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\0\b\0\0\u0001\b\b\0\0\0\u0001\t\u0002\f\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0002\u0007\u0208\b\u0002",
                            fieldNames);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (WrIssueReport.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static WrIssueReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<WrIssueReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface WrIssueReportOrBuilder extends MessageLiteOrBuilder {
        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getContent();

        ByteString getContentBytes();

        String getContext();

        ByteString getContextBytes();

        long getCount();

        String getKey();

        ByteString getKeyBytes();

        long getSid();

        String getTag();

        ByteString getTagBytes();

        IssueTypeOuterClass.IssueType getType();

        int getTypeValue();

        boolean hasBaseLog();
    }
}
