package com.tencent.wrbus.pb;

import java.util.Objects;

public final class BaseMsgOuterClass {
  private BaseMsgOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public interface BaseMsgOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string id = 1;</code>
     * @return The id.
     */
    java.lang.String getId();
    /**
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    com.google.protobuf.ByteString
        getIdBytes();

    /**
     * <code>int64 clienttime = 2;</code>
     * @return The clienttime.
     */
    long getClienttime();

    /**
     * <code>string appversion = 3;</code>
     * @return The appversion.
     */
    java.lang.String getAppversion();
    /**
     * <code>string appversion = 3;</code>
     * @return The bytes for appversion.
     */
    com.google.protobuf.ByteString
        getAppversionBytes();

    /**
     * <code>uint64 vid = 4;</code>
     * @return The vid.
     */
    long getVid();

    /**
     * <code>App app = 5;</code>
     * @return The enum numeric value on the wire for app.
     */
    int getAppValue();
    /**
     * <code>App app = 5;</code>
     * @return The app.
     */
    AppOuterClass.App getApp();
  }
  public  static final class BaseMsg extends
      com.google.protobuf.GeneratedMessageLite<
          BaseMsg, BaseMsg.Builder> implements
      BaseMsgOrBuilder {
    private BaseMsg() {
      id_ = "";
      appversion_ = "";
    }
    public static final int ID_FIELD_NUMBER = 1;
    private java.lang.String id_;
    /**
     * <code>string id = 1;</code>
     * @return The id.
     */
    @java.lang.Override
    public java.lang.String getId() {
      return id_;
    }
    /**
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * <code>string id = 1;</code>
     * @param value The id to set.
     */
    private void setId(
        java.lang.String value) {
      Objects.requireNonNull(value);
  
      id_ = value;
    }
    /**
     * <code>string id = 1;</code>
     */
    private void clearId() {
      
      id_ = getDefaultInstance().getId();
    }
    /**
     * <code>string id = 1;</code>
     * @param value The bytes for id to set.
     */
    private void setIdBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      id_ = value.toStringUtf8();
      
    }

    public static final int CLIENTTIME_FIELD_NUMBER = 2;
    private long clienttime_;
    /**
     * <code>int64 clienttime = 2;</code>
     * @return The clienttime.
     */
    @java.lang.Override
    public long getClienttime() {
      return clienttime_;
    }
    /**
     * <code>int64 clienttime = 2;</code>
     * @param value The clienttime to set.
     */
    private void setClienttime(long value) {
      
      clienttime_ = value;
    }
    /**
     * <code>int64 clienttime = 2;</code>
     */
    private void clearClienttime() {
      
      clienttime_ = 0L;
    }

    public static final int APPVERSION_FIELD_NUMBER = 3;
    private java.lang.String appversion_;
    /**
     * <code>string appversion = 3;</code>
     * @return The appversion.
     */
    @java.lang.Override
    public java.lang.String getAppversion() {
      return appversion_;
    }
    /**
     * <code>string appversion = 3;</code>
     * @return The bytes for appversion.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAppversionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(appversion_);
    }
    /**
     * <code>string appversion = 3;</code>
     * @param value The appversion to set.
     */
    private void setAppversion(
        java.lang.String value) {
      Objects.requireNonNull(value);
  
      appversion_ = value;
    }
    /**
     * <code>string appversion = 3;</code>
     */
    private void clearAppversion() {
      
      appversion_ = getDefaultInstance().getAppversion();
    }
    /**
     * <code>string appversion = 3;</code>
     * @param value The bytes for appversion to set.
     */
    private void setAppversionBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      appversion_ = value.toStringUtf8();
      
    }

    public static final int VID_FIELD_NUMBER = 4;
    private long vid_;
    /**
     * <code>uint64 vid = 4;</code>
     * @return The vid.
     */
    @java.lang.Override
    public long getVid() {
      return vid_;
    }
    /**
     * <code>uint64 vid = 4;</code>
     * @param value The vid to set.
     */
    private void setVid(long value) {
      
      vid_ = value;
    }
    /**
     * <code>uint64 vid = 4;</code>
     */
    private void clearVid() {
      
      vid_ = 0L;
    }

    public static final int APP_FIELD_NUMBER = 5;
    private int app_;
    /**
     * <code>App app = 5;</code>
     * @return The enum numeric value on the wire for app.
     */
    @java.lang.Override
    public int getAppValue() {
      return app_;
    }
    /**
     * <code>App app = 5;</code>
     * @return The app.
     */
    @java.lang.Override
    public AppOuterClass.App getApp() {
      AppOuterClass.App result = AppOuterClass.App.forNumber(app_);
      return result == null ? AppOuterClass.App.UNRECOGNIZED : result;
    }
    /**
     * <code>App app = 5;</code>
     * @param value The enum numeric value on the wire for app to set.
     */
    private void setAppValue(int value) {
        app_ = value;
    }
    /**
     * <code>App app = 5;</code>
     * @param value The app to set.
     */
    private void setApp(AppOuterClass.App value) {
      app_ = value.getNumber();
      
    }
    /**
     * <code>App app = 5;</code>
     */
    private void clearApp() {
      
      app_ = 0;
    }

    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg, Builder> implements
        com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsgOrBuilder {
      // Construct using com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string id = 1;</code>
       * @return The id.
       */
      @java.lang.Override
      public java.lang.String getId() {
        return instance.getId();
      }
      /**
       * <code>string id = 1;</code>
       * @return The bytes for id.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getIdBytes() {
        return instance.getIdBytes();
      }
      /**
       * <code>string id = 1;</code>
       * @param value The id to set.
       * @return This builder for chaining.
       */
      public Builder setId(
          java.lang.String value) {
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      /**
       * <code>string id = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }
      /**
       * <code>string id = 1;</code>
       * @param value The bytes for id to set.
       * @return This builder for chaining.
       */
      public Builder setIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIdBytes(value);
        return this;
      }

      /**
       * <code>int64 clienttime = 2;</code>
       * @return The clienttime.
       */
      @java.lang.Override
      public long getClienttime() {
        return instance.getClienttime();
      }
      /**
       * <code>int64 clienttime = 2;</code>
       * @param value The clienttime to set.
       * @return This builder for chaining.
       */
      public Builder setClienttime(long value) {
        copyOnWrite();
        instance.setClienttime(value);
        return this;
      }
      /**
       * <code>int64 clienttime = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearClienttime() {
        copyOnWrite();
        instance.clearClienttime();
        return this;
      }

      /**
       * <code>string appversion = 3;</code>
       * @return The appversion.
       */
      @java.lang.Override
      public java.lang.String getAppversion() {
        return instance.getAppversion();
      }
      /**
       * <code>string appversion = 3;</code>
       * @return The bytes for appversion.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getAppversionBytes() {
        return instance.getAppversionBytes();
      }
      /**
       * <code>string appversion = 3;</code>
       * @param value The appversion to set.
       * @return This builder for chaining.
       */
      public Builder setAppversion(
          java.lang.String value) {
        copyOnWrite();
        instance.setAppversion(value);
        return this;
      }
      /**
       * <code>string appversion = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearAppversion() {
        copyOnWrite();
        instance.clearAppversion();
        return this;
      }
      /**
       * <code>string appversion = 3;</code>
       * @param value The bytes for appversion to set.
       * @return This builder for chaining.
       */
      public Builder setAppversionBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAppversionBytes(value);
        return this;
      }

      /**
       * <code>uint64 vid = 4;</code>
       * @return The vid.
       */
      @java.lang.Override
      public long getVid() {
        return instance.getVid();
      }
      /**
       * <code>uint64 vid = 4;</code>
       * @param value The vid to set.
       * @return This builder for chaining.
       */
      public Builder setVid(long value) {
        copyOnWrite();
        instance.setVid(value);
        return this;
      }
      /**
       * <code>uint64 vid = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearVid() {
        copyOnWrite();
        instance.clearVid();
        return this;
      }

      /**
       * <code>App app = 5;</code>
       * @return The enum numeric value on the wire for app.
       */
      @java.lang.Override
      public int getAppValue() {
        return instance.getAppValue();
      }
      /**
       * <code>App app = 5;</code>
       * @param value The enum numeric value on the wire for app to set.
       * @return This builder for chaining.
       */
      public Builder setAppValue(int value) {
        copyOnWrite();
        instance.setAppValue(value);
        return this;
      }
      /**
       * <code>App app = 5;</code>
       * @return The app.
       */
      @java.lang.Override
      public AppOuterClass.App getApp() {
        return instance.getApp();
      }
      /**
       * <code>App app = 5;</code>
       * @param value The app to set.
       * @return This builder for chaining.
       */
      public Builder setApp(AppOuterClass.App value) {
        copyOnWrite();
        instance.setApp(value);
        return this;
      }
      /**
       * <code>App app = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearApp() {
        copyOnWrite();
        instance.clearApp();
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "id_",
              "clienttime_",
              "appversion_",
              "vid_",
              "app_",
            };
            // Encoded field layout (numbers and types) read by the lite runtime
            java.lang.String info =
                "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0002\u0003\u0208\u0004\u0003\u0005\f";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg> parser = PARSER;
          if (parser == null) {
            synchronized (com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg>(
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


    private static final com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg DEFAULT_INSTANCE;
    static {
      BaseMsg defaultInstance = new BaseMsg();
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        BaseMsg.class, defaultInstance);
    }

    public static com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<BaseMsg> PARSER;

    public static com.google.protobuf.Parser<BaseMsg> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
