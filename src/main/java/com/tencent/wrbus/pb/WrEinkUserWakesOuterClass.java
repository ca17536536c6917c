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

public final class WrEinkUserWakesOuterClass {
   private WrEinkUserWakesOuterClass() {
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public static final class WrEinkUserWakes extends GeneratedMessageLite<WrEinkUserWakesOuterClass.WrEinkUserWakes, WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder> implements WrEinkUserWakesOuterClass.WrEinkUserWakesOrBuilder {
      public static final int BASE_LOG_FIELD_NUMBER = 1;
      public static final int BRAND_FIELD_NUMBER = 8;
      public static final int CHANNEL_FIELD_NUMBER = 2;
      public static final int DEVICE_ID_FIELD_NUMBER = 3;
      public static final int FIRST_INSTALL_FIELD_NUMBER = 5;
      public static final int HINTS_FIELD_NUMBER = 6;
      public static final int INSTALL_ID_FIELD_NUMBER = 4;
      public static final int MODEL_FIELD_NUMBER = 9;
      private static volatile Parser<WrEinkUserWakesOuterClass.WrEinkUserWakes> PARSER;
      public static final int VALUE_FIELD_NUMBER = 7;
      private static final WrEinkUserWakesOuterClass.WrEinkUserWakes DEFAULT_INSTANCE;
      private BaseMsgOuterClass.BaseMsg baseLog_;
      private long firstInstall_;
      private double value_;
      private String channel_ = "";
      private String deviceId_ = "";
      private String installId_ = "";
      private String hints_ = "";
      private String brand_ = "";
      private String model_ = "";

      private WrEinkUserWakes() {
      }

      @Override
      protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
         switch(method) {
            case NEW_MUTABLE_INSTANCE:
               return new WrEinkUserWakesOuterClass.WrEinkUserWakes();
            case NEW_BUILDER:
               return new WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder();
            case BUILD_MESSAGE_INFO:
               Object[] fieldNames = new Object[]{"baseLog_", "channel_", "deviceId_", "installId_", "firstInstall_", "hints_", "value_", "brand_", "model_"};
               return newMessageInfo(DEFAULT_INSTANCE, "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\t\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005\u0002\u0006Ȉ\u0007\u0000\bȈ\tȈ", fieldNames);
            case GET_DEFAULT_INSTANCE:
               return DEFAULT_INSTANCE;
            case GET_PARSER:
               Parser<WrEinkUserWakesOuterClass.WrEinkUserWakes> parser = PARSER;
               if (parser == null) {
                  synchronized(WrEinkUserWakesOuterClass.WrEinkUserWakes.class) {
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

      @Override
      public BaseMsgOuterClass.BaseMsg getBaseLog() {
         BaseMsgOuterClass.BaseMsg baseLog;
         if (this.baseLog_ == null) {
            baseLog = BaseMsgOuterClass.BaseMsg.getDefaultInstance();
         } else {
            baseLog = this.baseLog_;
         }

         return baseLog;
      }

      @Override
      public String getBrand() {
         return this.brand_;
      }

      @Override
      public ByteString getBrandBytes() {
         return ByteString.copyFromUtf8(this.brand_);
      }

      @Override
      public String getChannel() {
         return this.channel_;
      }

      @Override
      public ByteString getChannelBytes() {
         return ByteString.copyFromUtf8(this.channel_);
      }

      @Override
      public String getDeviceId() {
         return this.deviceId_;
      }

      @Override
      public ByteString getDeviceIdBytes() {
         return ByteString.copyFromUtf8(this.deviceId_);
      }

      @Override
      public long getFirstInstall() {
         return this.firstInstall_;
      }

      @Override
      public String getHints() {
         return this.hints_;
      }

      @Override
      public ByteString getHintsBytes() {
         return ByteString.copyFromUtf8(this.hints_);
      }

      @Override
      public String getInstallId() {
         return this.installId_;
      }

      @Override
      public ByteString getInstallIdBytes() {
         return ByteString.copyFromUtf8(this.installId_);
      }

      @Override
      public String getModel() {
         return this.model_;
      }

      @Override
      public ByteString getModelBytes() {
         return ByteString.copyFromUtf8(this.model_);
      }

      @Override
      public double getValue() {
         return this.value_;
      }

      @Override
      public boolean hasBaseLog() {
         boolean present;
         if (this.baseLog_ != null) {
            present = true;
         } else {
            present = false;
         }

         return present;
      }

      static {
         DEFAULT_INSTANCE = new WrEinkUserWakesOuterClass.WrEinkUserWakes();
         GeneratedMessageLite.registerDefaultInstance(WrEinkUserWakesOuterClass.WrEinkUserWakes.class, DEFAULT_INSTANCE);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder newBuilder() {
         return (WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder)DEFAULT_INSTANCE.createBuilder();
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder newBuilder(WrEinkUserWakesOuterClass.WrEinkUserWakes prototype) {
         return (WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseDelimitedFrom(InputStream input) throws IOException {
         return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseDelimitedFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
         return parseDelimitedFrom(DEFAULT_INSTANCE, input, registry);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(ByteBuffer data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data, registry);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data, registry);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(CodedInputStream input) throws IOException {
         return parseFrom(DEFAULT_INSTANCE, input);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
         return parseFrom(DEFAULT_INSTANCE, input, registry);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(InputStream input) throws IOException {
         return parseFrom(DEFAULT_INSTANCE, input);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
         return parseFrom(DEFAULT_INSTANCE, input, registry);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data);
      }

      public static WrEinkUserWakesOuterClass.WrEinkUserWakes parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
         return parseFrom(DEFAULT_INSTANCE, data, registry);
      }

      public static Parser<WrEinkUserWakesOuterClass.WrEinkUserWakes> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      private void clearBaseLog() {
         this.baseLog_ = null;
      }

      private void clearBrand() {
         this.brand_ = getDefaultInstance().getBrand();
      }

      private void clearChannel() {
         this.channel_ = getDefaultInstance().getChannel();
      }

      private void clearDeviceId() {
         this.deviceId_ = getDefaultInstance().getDeviceId();
      }

      private void clearFirstInstall() {
         this.firstInstall_ = 0L;
      }

      private void clearHints() {
         this.hints_ = getDefaultInstance().getHints();
      }

      private void clearInstallId() {
         this.installId_ = getDefaultInstance().getInstallId();
      }

      private void clearModel() {
         this.model_ = getDefaultInstance().getModel();
      }

      private void clearValue() {
         this.value_ = 0.0D;
      }

      private void mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
         Objects.requireNonNull(value);
         if (this.baseLog_ != null && this.baseLog_ != BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
            this.baseLog_ = BaseMsgOuterClass.BaseMsg.newBuilder(this.baseLog_).mergeFrom(value).buildPartial();
         } else {
            this.baseLog_ = value;
         }
      }

      private void setBaseLog(BaseMsgOuterClass.BaseMsg value) {
         Objects.requireNonNull(value);
         this.baseLog_ = value;
      }

      private void setBrand(String value) {
         Objects.requireNonNull(value);
         this.brand_ = value;
      }

      private void setBrandBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.brand_ = value.toStringUtf8();
      }

      private void setChannel(String value) {
         Objects.requireNonNull(value);
         this.channel_ = value;
      }

      private void setChannelBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.channel_ = value.toStringUtf8();
      }

      private void setDeviceId(String value) {
         Objects.requireNonNull(value);
         this.deviceId_ = value;
      }

      private void setDeviceIdBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.deviceId_ = value.toStringUtf8();
      }

      private void setFirstInstall(long value) {
         this.firstInstall_ = value;
      }

      private void setHints(String value) {
         Objects.requireNonNull(value);
         this.hints_ = value;
      }

      private void setHintsBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.hints_ = value.toStringUtf8();
      }

      private void setInstallId(String value) {
         Objects.requireNonNull(value);
         this.installId_ = value;
      }

      private void setInstallIdBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.installId_ = value.toStringUtf8();
      }

      private void setModel(String value) {
         Objects.requireNonNull(value);
         this.model_ = value;
      }

      private void setModelBytes(ByteString value) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.model_ = value.toStringUtf8();
      }

      private void setValue(double value) {
         this.value_ = value;
      }

      public static final class Builder extends GeneratedMessageLite.Builder<WrEinkUserWakesOuterClass.WrEinkUserWakes, WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder> implements WrEinkUserWakesOuterClass.WrEinkUserWakesOrBuilder {
         private Builder() {
            super(WrEinkUserWakesOuterClass.WrEinkUserWakes.DEFAULT_INSTANCE);
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearBaseLog() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearBaseLog();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearBrand() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearBrand();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearChannel() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearChannel();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearDeviceId() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearDeviceId();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearFirstInstall() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearFirstInstall();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearHints() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearHints();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearInstallId() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearInstallId();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearModel() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearModel();
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder clearValue() {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).clearValue();
            return this;
         }

         @Override
         public BaseMsgOuterClass.BaseMsg getBaseLog() {
            return this.instance.getBaseLog();
         }

         @Override
         public String getBrand() {
            return this.instance.getBrand();
         }

         @Override
         public ByteString getBrandBytes() {
            return this.instance.getBrandBytes();
         }

         @Override
         public String getChannel() {
            return this.instance.getChannel();
         }

         @Override
         public ByteString getChannelBytes() {
            return this.instance.getChannelBytes();
         }

         @Override
         public String getDeviceId() {
            return this.instance.getDeviceId();
         }

         @Override
         public ByteString getDeviceIdBytes() {
            return this.instance.getDeviceIdBytes();
         }

         @Override
         public long getFirstInstall() {
            return this.instance.getFirstInstall();
         }

         @Override
         public String getHints() {
            return this.instance.getHints();
         }

         @Override
         public ByteString getHintsBytes() {
            return this.instance.getHintsBytes();
         }

         @Override
         public String getInstallId() {
            return this.instance.getInstallId();
         }

         @Override
         public ByteString getInstallIdBytes() {
            return this.instance.getInstallIdBytes();
         }

         @Override
         public String getModel() {
            return this.instance.getModel();
         }

         @Override
         public ByteString getModelBytes() {
            return this.instance.getModelBytes();
         }

         @Override
         public double getValue() {
            return this.instance.getValue();
         }

         @Override
         public boolean hasBaseLog() {
            return this.instance.hasBaseLog();
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).mergeBaseLog(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setBaseLog(BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setBaseLog(builderForValue.build());
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setBaseLog(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setBrand(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setBrand(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setBrandBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setBrandBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setChannel(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setChannel(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setChannelBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setChannelBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setDeviceId(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setDeviceId(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setDeviceIdBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setDeviceIdBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setFirstInstall(long value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setFirstInstall(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setHints(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setHints(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setHintsBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setHintsBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setInstallId(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setInstallId(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setInstallIdBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setInstallIdBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setModel(String value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setModel(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setModelBytes(ByteString value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setModelBytes(value);
            return this;
         }

         public WrEinkUserWakesOuterClass.WrEinkUserWakes.Builder setValue(double value) {
            this.copyOnWrite();
            ((WrEinkUserWakesOuterClass.WrEinkUserWakes)this.instance).setValue(value);
            return this;
         }
      }
   }

   public interface WrEinkUserWakesOrBuilder extends MessageLiteOrBuilder {
      BaseMsgOuterClass.BaseMsg getBaseLog();

      String getBrand();

      ByteString getBrandBytes();

      String getChannel();

      ByteString getChannelBytes();

      String getDeviceId();

      ByteString getDeviceIdBytes();

      long getFirstInstall();

      String getHints();

      ByteString getHintsBytes();

      String getInstallId();

      ByteString getInstallIdBytes();

      String getModel();

      ByteString getModelBytes();

      double getValue();

      boolean hasBaseLog();
   }
}
