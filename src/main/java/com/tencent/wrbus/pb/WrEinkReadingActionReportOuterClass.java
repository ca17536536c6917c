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

public final class WrEinkReadingActionReportOuterClass {
    private WrEinkReadingActionReportOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite r) {
    }

    public interface WrEinkReadingActionReportOrBuilder extends MessageLiteOrBuilder {
        WrEinkReadingActionOuterClass.WrEinkReadingAction getAction();

        String getActionContext();

        ByteString getActionContextBytes();

        int getActionValue();

        BaseMsgOuterClass.BaseMsg getBaseLog();

        WrEinkReadingSceneOuterClass.WrEinkReadingScene getScene();

        int getSceneValue();

        boolean hasBaseLog();
    }

    public static final class WrEinkReadingActionReport extends GeneratedMessageLite<WrEinkReadingActionReport, WrEinkReadingActionReport.Builder> implements WrEinkReadingActionReportOrBuilder {
        public static final int ACTION_CONTEXT_FIELD_NUMBER = 3;
        public static final int ACTION_FIELD_NUMBER = 2;
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        private static final WrEinkReadingActionReport DEFAULT_INSTANCE = new WrEinkReadingActionReport();
        private static volatile Parser<WrEinkReadingActionReport> PARSER = null;
        public static final int SCENE_FIELD_NUMBER = 4;
        private int action_;
        private String actionContext_ = "";
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private int scene_;

        private WrEinkReadingActionReport() {
        }

        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        public BaseMsgOuterClass.BaseMsg getBaseLog() {
            return this.baseLog_ == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : this.baseLog_;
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

        public int getActionValue() {
            return this.action_;
        }

        public WrEinkReadingActionOuterClass.WrEinkReadingAction getAction() {
            WrEinkReadingActionOuterClass.WrEinkReadingAction forNumber = WrEinkReadingActionOuterClass.WrEinkReadingAction.forNumber(this.action_);
            return forNumber == null ? WrEinkReadingActionOuterClass.WrEinkReadingAction.UNRECOGNIZED : forNumber;
        }

        private void setActionValue(int i) {
            this.action_ = i;
        }

        private void setAction(WrEinkReadingActionOuterClass.WrEinkReadingAction wrEinkReadingAction) {
            this.action_ = wrEinkReadingAction.getNumber();
        }

        private void clearAction() {
            this.action_ = 0;
        }

        public String getActionContext() {
            return this.actionContext_;
        }

        public ByteString getActionContextBytes() {
            return ByteString.copyFromUtf8(this.actionContext_);
        }

        private void setActionContext(String str) {
            Objects.requireNonNull(str);
            this.actionContext_ = str;
        }

        private void setActionContextBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.actionContext_ = byteString.toStringUtf8();
        }

        private void clearActionContext() {
            this.actionContext_ = getDefaultInstance().getActionContext();
        }

        public int getSceneValue() {
            return this.scene_;
        }

        public WrEinkReadingSceneOuterClass.WrEinkReadingScene getScene() {
            WrEinkReadingSceneOuterClass.WrEinkReadingScene forNumber = WrEinkReadingSceneOuterClass.WrEinkReadingScene.forNumber(this.scene_);
            return forNumber == null ? WrEinkReadingSceneOuterClass.WrEinkReadingScene.UNRECOGNIZED : forNumber;
        }

        private void setSceneValue(int i) {
            this.scene_ = i;
        }

        private void setScene(WrEinkReadingSceneOuterClass.WrEinkReadingScene wrEinkReadingScene) {
            this.scene_ = wrEinkReadingScene.getNumber();
        }

        private void clearScene() {
            this.scene_ = 0;
        }

        public static WrEinkReadingActionReport parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static WrEinkReadingActionReport parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static WrEinkReadingActionReport parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static WrEinkReadingActionReport parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static WrEinkReadingActionReport parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static WrEinkReadingActionReport parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static WrEinkReadingActionReport parseFrom(InputStream inputStream) throws IOException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrEinkReadingActionReport parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrEinkReadingActionReport parseDelimitedFrom(InputStream inputStream) throws IOException {
            return (WrEinkReadingActionReport) parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrEinkReadingActionReport parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkReadingActionReport) parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrEinkReadingActionReport parseFrom(CodedInputStream codedInputStream) throws IOException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static WrEinkReadingActionReport parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkReadingActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrEinkReadingActionReport wrEinkReadingActionReport) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(wrEinkReadingActionReport);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WrEinkReadingActionReport, Builder> implements WrEinkReadingActionReportOrBuilder {
            public boolean hasBaseLog() {
                return ((WrEinkReadingActionReport) this.instance).hasBaseLog();
            }

            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrEinkReadingActionReport) this.instance).getBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setBaseLog(baseMsg);
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builder) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setBaseLog(builder.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).mergeBaseLog(baseMsg);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).clearBaseLog();
                return this;
            }

            public int getActionValue() {
                return ((WrEinkReadingActionReport) this.instance).getActionValue();
            }

            public Builder setActionValue(int i) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setActionValue(i);
                return this;
            }

            public WrEinkReadingActionOuterClass.WrEinkReadingAction getAction() {
                return ((WrEinkReadingActionReport) this.instance).getAction();
            }

            public Builder setAction(WrEinkReadingActionOuterClass.WrEinkReadingAction wrEinkReadingAction) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setAction(wrEinkReadingAction);
                return this;
            }

            public Builder clearAction() {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).clearAction();
                return this;
            }

            public String getActionContext() {
                return ((WrEinkReadingActionReport) this.instance).getActionContext();
            }

            public ByteString getActionContextBytes() {
                return ((WrEinkReadingActionReport) this.instance).getActionContextBytes();
            }

            public Builder setActionContext(String str) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setActionContext(str);
                return this;
            }

            public Builder setActionContextBytes(ByteString byteString) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setActionContextBytes(byteString);
                return this;
            }

            public Builder clearActionContext() {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).clearActionContext();
                return this;
            }

            public int getSceneValue() {
                return ((WrEinkReadingActionReport) this.instance).getSceneValue();
            }

            public Builder setSceneValue(int i) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setSceneValue(i);
                return this;
            }

            public WrEinkReadingSceneOuterClass.WrEinkReadingScene getScene() {
                return ((WrEinkReadingActionReport) this.instance).getScene();
            }

            public Builder setScene(WrEinkReadingSceneOuterClass.WrEinkReadingScene wrEinkReadingScene) {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).setScene(wrEinkReadingScene);
                return this;
            }

            public Builder clearScene() {
                copyOnWrite();
                ((WrEinkReadingActionReport) this.instance).clearScene();
                return this;
            }

            private Builder() {
                super(WrEinkReadingActionReport.DEFAULT_INSTANCE);
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrEinkReadingActionReport();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\t\u0002\f\u0003Ȉ\u0004\f", new Object[]{"baseLog_", "action_", "actionContext_", "scene_"});
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WrEinkReadingActionReport> parser = PARSER;
                    if (parser == null) {
                        synchronized (WrEinkReadingActionReport.class) {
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
            GeneratedMessageLite.registerDefaultInstance(WrEinkReadingActionReport.class, DEFAULT_INSTANCE);
        }

        public static WrEinkReadingActionReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<WrEinkReadingActionReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
