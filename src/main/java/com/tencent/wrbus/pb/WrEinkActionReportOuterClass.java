package com.tencent.wrbus.pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.tencent.wrbus.pb.WrEinkActionOuterClass.WrEinkAction;
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass.WrEinkActionScene;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class WrEinkActionReportOuterClass {

    public interface WrEinkActionReportOrBuilder extends MessageLiteOrBuilder {
        WrEinkAction getAction();

        String getActionContext();

        ByteString getActionContextBytes();

        int getActionValue();

        BaseMsgOuterClass.BaseMsg getBaseLog();

        String getHints();

        ByteString getHintsBytes();

        String getItemid();

        ByteString getItemidBytes();

        String getModule();

        ByteString getModuleBytes();

        WrEinkActionScene getScene();

        int getSceneValue();

        boolean hasBaseLog();
    }

    private WrEinkActionReportOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class WrEinkActionReport extends GeneratedMessageLite<WrEinkActionReport, WrEinkActionReport.Builder> implements WrEinkActionReportOrBuilder {
        public static final int ACTION_CONTEXT_FIELD_NUMBER = 3;
        public static final int ACTION_FIELD_NUMBER = 2;
        public static final int BASE_LOG_FIELD_NUMBER = 1;
        private static final WrEinkActionReport DEFAULT_INSTANCE;
        public static final int HINTS_FIELD_NUMBER = 7;
        public static final int ITEMID_FIELD_NUMBER = 6;
        public static final int MODULE_FIELD_NUMBER = 5;
        private static volatile Parser<WrEinkActionReport> PARSER = null;
        public static final int SCENE_FIELD_NUMBER = 4;
        private int action_;
        private BaseMsgOuterClass.BaseMsg baseLog_;
        private int scene_;
        private String actionContext_ = "";
        private String module_ = "";
        private String itemid_ = "";
        private String hints_ = "";

        private WrEinkActionReport() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<WrEinkActionReport, Builder> implements WrEinkActionReportOrBuilder {
            private Builder() {
                super(WrEinkActionReport.DEFAULT_INSTANCE);
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public WrEinkAction getAction() {
                return ((WrEinkActionReport) this.instance).getAction();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public String getActionContext() {
                return ((WrEinkActionReport) this.instance).getActionContext();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public ByteString getActionContextBytes() {
                return ((WrEinkActionReport) this.instance).getActionContextBytes();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public int getActionValue() {
                return ((WrEinkActionReport) this.instance).getActionValue();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public BaseMsgOuterClass.BaseMsg getBaseLog() {
                return ((WrEinkActionReport) this.instance).getBaseLog();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public String getHints() {
                return ((WrEinkActionReport) this.instance).getHints();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public ByteString getHintsBytes() {
                return ((WrEinkActionReport) this.instance).getHintsBytes();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public String getItemid() {
                return ((WrEinkActionReport) this.instance).getItemid();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public ByteString getItemidBytes() {
                return ((WrEinkActionReport) this.instance).getItemidBytes();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public String getModule() {
                return ((WrEinkActionReport) this.instance).getModule();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public ByteString getModuleBytes() {
                return ((WrEinkActionReport) this.instance).getModuleBytes();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public WrEinkActionScene getScene() {
                return ((WrEinkActionReport) this.instance).getScene();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public int getSceneValue() {
                return ((WrEinkActionReport) this.instance).getSceneValue();
            }

            @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
            public boolean hasBaseLog() {
                return ((WrEinkActionReport) this.instance).hasBaseLog();
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setBaseLog(baseMsg);
                return this;
            }

            public Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builder) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setBaseLog(builder.build());
                return this;
            }

            public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg baseMsg) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).mergeBaseLog(baseMsg);
                return this;
            }

            public Builder clearBaseLog() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearBaseLog();
                return this;
            }

            public Builder setActionValue(int i) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setActionValue(i);
                return this;
            }

            public Builder setAction(WrEinkAction wrEinkAction) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setAction(wrEinkAction);
                return this;
            }

            public Builder clearAction() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearAction();
                return this;
            }

            public Builder setActionContext(String str) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setActionContext(str);
                return this;
            }

            public Builder clearActionContext() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearActionContext();
                return this;
            }

            public Builder setActionContextBytes(ByteString byteString) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setActionContextBytes(byteString);
                return this;
            }

            public Builder setSceneValue(int i) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setSceneValue(i);
                return this;
            }

            public Builder setScene(WrEinkActionScene wrEinkActionScene) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setScene(wrEinkActionScene);
                return this;
            }

            public Builder clearScene() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearScene();
                return this;
            }

            public Builder setModule(String str) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setModule(str);
                return this;
            }

            public Builder clearModule() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearModule();
                return this;
            }

            public Builder setModuleBytes(ByteString byteString) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setModuleBytes(byteString);
                return this;
            }

            public Builder setItemid(String str) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setItemid(str);
                return this;
            }

            public Builder clearItemid() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearItemid();
                return this;
            }

            public Builder setItemidBytes(ByteString byteString) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setItemidBytes(byteString);
                return this;
            }

            public Builder setHints(String str) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setHints(str);
                return this;
            }

            public Builder clearHints() {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).clearHints();
                return this;
            }

            public Builder setHintsBytes(ByteString byteString) {
                copyOnWrite();
                ((WrEinkActionReport) this.instance).setHintsBytes(byteString);
                return this;
            }
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public boolean hasBaseLog() {
            return this.baseLog_ != null;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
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

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public int getActionValue() {
            return this.action_;
        }

        private void setActionValue(int i) {
            this.action_ = i;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public WrEinkAction getAction() {
            WrEinkAction forNumber = WrEinkAction.forNumber(this.action_);
            return forNumber == null ? WrEinkAction.UNRECOGNIZED : forNumber;
        }

        private void setAction(WrEinkAction wrEinkAction) {
            this.action_ = wrEinkAction.getNumber();
        }

        private void clearAction() {
            this.action_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public String getActionContext() {
            return this.actionContext_;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public ByteString getActionContextBytes() {
            return ByteString.copyFromUtf8(this.actionContext_);
        }

        private void setActionContext(String str) {
            Objects.requireNonNull(str);
            this.actionContext_ = str;
        }

        private void clearActionContext() {
            this.actionContext_ = getDefaultInstance().getActionContext();
        }

        private void setActionContextBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.actionContext_ = byteString.toStringUtf8();
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public int getSceneValue() {
            return this.scene_;
        }

        private void setSceneValue(int i) {
            this.scene_ = i;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public WrEinkActionScene getScene() {
            WrEinkActionScene forNumber = WrEinkActionScene.forNumber(this.scene_);
            return forNumber == null ? WrEinkActionScene.UNRECOGNIZED : forNumber;
        }

        private void setScene(WrEinkActionScene wrEinkActionScene) {
            this.scene_ = wrEinkActionScene.getNumber();
        }

        private void clearScene() {
            this.scene_ = 0;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public String getModule() {
            return this.module_;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public ByteString getModuleBytes() {
            return ByteString.copyFromUtf8(this.module_);
        }

        private void setModule(String str) {
            Objects.requireNonNull(str);
            this.module_ = str;
        }

        private void clearModule() {
            this.module_ = getDefaultInstance().getModule();
        }

        private void setModuleBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.module_ = byteString.toStringUtf8();
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public String getItemid() {
            return this.itemid_;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public ByteString getItemidBytes() {
            return ByteString.copyFromUtf8(this.itemid_);
        }

        private void setItemid(String str) {
            Objects.requireNonNull(str);
            this.itemid_ = str;
        }

        private void clearItemid() {
            this.itemid_ = getDefaultInstance().getItemid();
        }

        private void setItemidBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.itemid_ = byteString.toStringUtf8();
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public String getHints() {
            return this.hints_;
        }

        @Override // com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReportOrBuilder
        public ByteString getHintsBytes() {
            return ByteString.copyFromUtf8(this.hints_);
        }

        private void setHints(String str) {
            Objects.requireNonNull(str);
            this.hints_ = str;
        }

        private void clearHints() {
            this.hints_ = getDefaultInstance().getHints();
        }

        private void setHintsBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.hints_ = byteString.toStringUtf8();
        }

        public static WrEinkActionReport parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static WrEinkActionReport parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static WrEinkActionReport parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static WrEinkActionReport parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static WrEinkActionReport parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static WrEinkActionReport parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static WrEinkActionReport parseFrom(InputStream inputStream) throws IOException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrEinkActionReport parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrEinkActionReport parseDelimitedFrom(InputStream inputStream) throws IOException {
            return (WrEinkActionReport) parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static WrEinkActionReport parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkActionReport) parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static WrEinkActionReport parseFrom(CodedInputStream codedInputStream) throws IOException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static WrEinkActionReport parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (WrEinkActionReport) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(WrEinkActionReport wrEinkActionReport) {
            return DEFAULT_INSTANCE.createBuilder(wrEinkActionReport);
        }

        public static WrEinkActionReport getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<WrEinkActionReport> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new WrEinkActionReport();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\t\u0002\f\u0003Ȉ\u0004\f\u0005Ȉ\u0006Ȉ\u0007Ȉ", new Object[]{"baseLog_", "action_", "actionContext_", "scene_", "module_", "itemid_", "hints_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<WrEinkActionReport> parser = PARSER;
                    if (parser == null) {
                        synchronized (WrEinkActionReport.class) {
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
            WrEinkActionReport wrEinkActionReport = new WrEinkActionReport();
            DEFAULT_INSTANCE = wrEinkActionReport;
            GeneratedMessageLite.registerDefaultInstance(WrEinkActionReport.class, wrEinkActionReport);
        }
    }
}
