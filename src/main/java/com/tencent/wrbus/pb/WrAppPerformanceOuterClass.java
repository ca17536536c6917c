package com.tencent.wrbus.pb;

public final class WrAppPerformanceOuterClass {
  private WrAppPerformanceOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * <pre>
   * APP性能
   * </pre>
   */
  public  static final class WrAppPerformance extends
      com.google.protobuf.GeneratedMessageLite<
          WrAppPerformance, WrAppPerformance.Builder> implements
      WrAppPerformanceOrBuilder {
    private WrAppPerformance() {
      content_ = "";
      commonValue1_ = "";
      commonValue2_ = "";
    }
    public static final int BASE_LOG_FIELD_NUMBER = 1;
    private BaseMsgOuterClass.BaseMsg baseLog_;
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    public boolean hasBaseLog() {
      return baseLog_ != null;
    }
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    public BaseMsgOuterClass.BaseMsg getBaseLog() {
      return baseLog_ == null ? BaseMsgOuterClass.BaseMsg.getDefaultInstance() : baseLog_;
    }
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    private void setBaseLog(BaseMsgOuterClass.BaseMsg value) {
      if (value == null) {
        throw new NullPointerException();
      }
      baseLog_ = value;
      
      }
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    private void clearBaseLog() {  baseLog_ = null;
      
    }
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    private void mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (baseLog_ != null &&
          baseLog_ != BaseMsgOuterClass.BaseMsg.getDefaultInstance()) {
        baseLog_ =
          BaseMsgOuterClass.BaseMsg.newBuilder(baseLog_).mergeFrom(value).buildPartial();
      } else {
        baseLog_ = value;
      }
      
    }

    public static final int SCENE_FIELD_NUMBER = 2;
    private int scene_;
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    @java.lang.Override
    public int getSceneValue() {
      return scene_;
    }
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    @java.lang.Override
    public WrPerfSceneOuterClass.WrPerfScene getScene() {
      WrPerfSceneOuterClass.WrPerfScene result = WrPerfSceneOuterClass.WrPerfScene.forNumber(scene_);
      return result == null ? WrPerfSceneOuterClass.WrPerfScene.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    private void setSceneValue(int value) {
      scene_ = value;
      
    }
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    private void setScene(WrPerfSceneOuterClass.WrPerfScene value) {
      scene_ = value.getNumber();
      
    }
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    private void clearScene() {
      
      scene_ = 0;
    }

    public static final int CONTENT_FIELD_NUMBER = 3;
    private String content_;
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    @java.lang.Override
    public String getContent() {
      return content_;
    }
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getContentBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(content_);
    }
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void setContent(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      content_ = value;
    }
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void clearContent() {
      
      content_ = getDefaultInstance().getContent();
    }
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void setContentBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      content_ = value.toStringUtf8();
      
    }

    public static final int COMMONVALUE1_FIELD_NUMBER = 4;
    private String commonValue1_;
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    @java.lang.Override
    public String getCommonValue1() {
      return commonValue1_;
    }
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCommonValue1Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(commonValue1_);
    }
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    private void setCommonValue1(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      commonValue1_ = value;
    }
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    private void clearCommonValue1() {
      
      commonValue1_ = getDefaultInstance().getCommonValue1();
    }
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    private void setCommonValue1Bytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      commonValue1_ = value.toStringUtf8();
      
    }

    public static final int COMMONVALUE2_FIELD_NUMBER = 5;
    private String commonValue2_;
    /**
     * <code>string commonValue2 = 5;</code>
     */
    @java.lang.Override
    public String getCommonValue2() {
      return commonValue2_;
    }
    /**
     * <code>string commonValue2 = 5;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCommonValue2Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(commonValue2_);
    }
    /**
     * <code>string commonValue2 = 5;</code>
     */
    private void setCommonValue2(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      commonValue2_ = value;
    }
    /**
     * <code>string commonValue2 = 5;</code>
     */
    private void clearCommonValue2() {
      
      commonValue2_ = getDefaultInstance().getCommonValue2();
    }
    /**
     * <code>string commonValue2 = 5;</code>
     */
    private void setCommonValue2Bytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      commonValue2_ = value.toStringUtf8();
      
    }

    public static final int COMMONNUMBER1_FIELD_NUMBER = 6;
    private long commonNumber1_;
    /**
     * <pre>
     *数字类型字段（最多三个）
     * </pre>
     *
     * <code>int64 commonNumber1 = 6;</code>
     */
    @java.lang.Override
    public long getCommonNumber1() {
      return commonNumber1_;
    }
    /**
     * <pre>
     *数字类型字段（最多三个）
     * </pre>
     *
     * <code>int64 commonNumber1 = 6;</code>
     */
    private void setCommonNumber1(long value) {
      
      commonNumber1_ = value;
    }
    /**
     * <pre>
     *数字类型字段（最多三个）
     * </pre>
     *
     * <code>int64 commonNumber1 = 6;</code>
     */
    private void clearCommonNumber1() {
      
      commonNumber1_ = 0L;
    }

    public static final int COMMONNUMBER2_FIELD_NUMBER = 7;
    private long commonNumber2_;
    /**
     * <code>int64 commonNumber2 = 7;</code>
     */
    @java.lang.Override
    public long getCommonNumber2() {
      return commonNumber2_;
    }
    /**
     * <code>int64 commonNumber2 = 7;</code>
     */
    private void setCommonNumber2(long value) {
      
      commonNumber2_ = value;
    }
    /**
     * <code>int64 commonNumber2 = 7;</code>
     */
    private void clearCommonNumber2() {
      
      commonNumber2_ = 0L;
    }

    public static final int COMMONNUMBER3_FIELD_NUMBER = 8;
    private long commonNumber3_;
    /**
     * <code>int64 commonNumber3 = 8;</code>
     */
    @java.lang.Override
    public long getCommonNumber3() {
      return commonNumber3_;
    }
    /**
     * <code>int64 commonNumber3 = 8;</code>
     */
    private void setCommonNumber3(long value) {
      
      commonNumber3_ = value;
    }
    /**
     * <code>int64 commonNumber3 = 8;</code>
     */
    private void clearCommonNumber3() {
      
      commonNumber3_ = 0L;
    }

    public static WrAppPerformance parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WrAppPerformance parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WrAppPerformance parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WrAppPerformance parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WrAppPerformance parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WrAppPerformance parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WrAppPerformance parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static WrAppPerformance parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WrAppPerformance parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static WrAppPerformance parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WrAppPerformance parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static WrAppPerformance parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(WrAppPerformance prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * APP性能
     * </pre>
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          WrAppPerformance, Builder> implements
        WrAppPerformanceOrBuilder {
      // Construct using com.tencent.wrbus.pb.WrAppPerformanceOuterClass.WrAppPerformance.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      @java.lang.Override
      public boolean hasBaseLog() {
        return instance.hasBaseLog();
      }
      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      @java.lang.Override
      public BaseMsgOuterClass.BaseMsg getBaseLog() {
        return instance.getBaseLog();
      }
      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      public Builder setBaseLog(BaseMsgOuterClass.BaseMsg value) {
        copyOnWrite();
        instance.setBaseLog(value);
        return this;
        }
      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      public Builder setBaseLog(
          BaseMsgOuterClass.BaseMsg.Builder builderForValue) {
        copyOnWrite();
        instance.setBaseLog(builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      public Builder mergeBaseLog(BaseMsgOuterClass.BaseMsg value) {
        copyOnWrite();
        instance.mergeBaseLog(value);
        return this;
      }
      /**
       * <pre>
       * 基础信息
       * </pre>
       *
       * <code>BaseMsg base_log = 1;</code>
       */
      public Builder clearBaseLog() {  copyOnWrite();
        instance.clearBaseLog();
        return this;
      }

      /**
       * <pre>
       * 场景
       * </pre>
       *
       * <code>WrPerfScene scene = 2;</code>
       */
      @java.lang.Override
      public int getSceneValue() {
        return instance.getSceneValue();
      }
      /**
       * <pre>
       * 场景
       * </pre>
       *
       * <code>WrPerfScene scene = 2;</code>
       */
      public Builder setSceneValue(int value) {
        copyOnWrite();
        instance.setSceneValue(value);
        return this;
      }
      /**
       * <pre>
       * 场景
       * </pre>
       *
       * <code>WrPerfScene scene = 2;</code>
       */
      @java.lang.Override
      public WrPerfSceneOuterClass.WrPerfScene getScene() {
        return instance.getScene();
      }
      /**
       * <pre>
       * 场景
       * </pre>
       *
       * <code>WrPerfScene scene = 2;</code>
       */
      public Builder setScene(WrPerfSceneOuterClass.WrPerfScene value) {
        copyOnWrite();
        instance.setScene(value);
        return this;
      }
      /**
       * <pre>
       * 场景
       * </pre>
       *
       * <code>WrPerfScene scene = 2;</code>
       */
      public Builder clearScene() {  copyOnWrite();
        instance.clearScene();
        return this;
      }

      /**
       * <pre>
       * 埋点内容
       * </pre>
       *
       * <code>string content = 3;</code>
       */
      @java.lang.Override
      public String getContent() {
        return instance.getContent();
      }
      /**
       * <pre>
       * 埋点内容
       * </pre>
       *
       * <code>string content = 3;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getContentBytes() {
        return instance.getContentBytes();
      }
      /**
       * <pre>
       * 埋点内容
       * </pre>
       *
       * <code>string content = 3;</code>
       */
      public Builder setContent(
          String value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }
      /**
       * <pre>
       * 埋点内容
       * </pre>
       *
       * <code>string content = 3;</code>
       */
      public Builder clearContent() {  copyOnWrite();
        instance.clearContent();
        return this;
      }
      /**
       * <pre>
       * 埋点内容
       * </pre>
       *
       * <code>string content = 3;</code>
       */
      public Builder setContentBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setContentBytes(value);
        return this;
      }

      /**
       * <pre>
       *字符串类型字段（最多两个）
       * </pre>
       *
       * <code>string commonValue1 = 4;</code>
       */
      @java.lang.Override
      public String getCommonValue1() {
        return instance.getCommonValue1();
      }
      /**
       * <pre>
       *字符串类型字段（最多两个）
       * </pre>
       *
       * <code>string commonValue1 = 4;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getCommonValue1Bytes() {
        return instance.getCommonValue1Bytes();
      }
      /**
       * <pre>
       *字符串类型字段（最多两个）
       * </pre>
       *
       * <code>string commonValue1 = 4;</code>
       */
      public Builder setCommonValue1(
          String value) {
        copyOnWrite();
        instance.setCommonValue1(value);
        return this;
      }
      /**
       * <pre>
       *字符串类型字段（最多两个）
       * </pre>
       *
       * <code>string commonValue1 = 4;</code>
       */
      public Builder clearCommonValue1() {  copyOnWrite();
        instance.clearCommonValue1();
        return this;
      }
      /**
       * <pre>
       *字符串类型字段（最多两个）
       * </pre>
       *
       * <code>string commonValue1 = 4;</code>
       */
      public Builder setCommonValue1Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCommonValue1Bytes(value);
        return this;
      }

      /**
       * <code>string commonValue2 = 5;</code>
       */
      @java.lang.Override
      public String getCommonValue2() {
        return instance.getCommonValue2();
      }
      /**
       * <code>string commonValue2 = 5;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getCommonValue2Bytes() {
        return instance.getCommonValue2Bytes();
      }
      /**
       * <code>string commonValue2 = 5;</code>
       */
      public Builder setCommonValue2(
          String value) {
        copyOnWrite();
        instance.setCommonValue2(value);
        return this;
      }
      /**
       * <code>string commonValue2 = 5;</code>
       */
      public Builder clearCommonValue2() {  copyOnWrite();
        instance.clearCommonValue2();
        return this;
      }
      /**
       * <code>string commonValue2 = 5;</code>
       */
      public Builder setCommonValue2Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCommonValue2Bytes(value);
        return this;
      }

      /**
       * <pre>
       *数字类型字段（最多三个）
       * </pre>
       *
       * <code>int64 commonNumber1 = 6;</code>
       */
      @java.lang.Override
      public long getCommonNumber1() {
        return instance.getCommonNumber1();
      }
      /**
       * <pre>
       *数字类型字段（最多三个）
       * </pre>
       *
       * <code>int64 commonNumber1 = 6;</code>
       */
      public Builder setCommonNumber1(long value) {
        copyOnWrite();
        instance.setCommonNumber1(value);
        return this;
      }
      /**
       * <pre>
       *数字类型字段（最多三个）
       * </pre>
       *
       * <code>int64 commonNumber1 = 6;</code>
       */
      public Builder clearCommonNumber1() {  copyOnWrite();
        instance.clearCommonNumber1();
        return this;
      }

      /**
       * <code>int64 commonNumber2 = 7;</code>
       */
      @java.lang.Override
      public long getCommonNumber2() {
        return instance.getCommonNumber2();
      }
      /**
       * <code>int64 commonNumber2 = 7;</code>
       */
      public Builder setCommonNumber2(long value) {
        copyOnWrite();
        instance.setCommonNumber2(value);
        return this;
      }
      /**
       * <code>int64 commonNumber2 = 7;</code>
       */
      public Builder clearCommonNumber2() {  copyOnWrite();
        instance.clearCommonNumber2();
        return this;
      }

      /**
       * <code>int64 commonNumber3 = 8;</code>
       */
      @java.lang.Override
      public long getCommonNumber3() {
        return instance.getCommonNumber3();
      }
      /**
       * <code>int64 commonNumber3 = 8;</code>
       */
      public Builder setCommonNumber3(long value) {
        copyOnWrite();
        instance.setCommonNumber3(value);
        return this;
      }
      /**
       * <code>int64 commonNumber3 = 8;</code>
       */
      public Builder clearCommonNumber3() {  copyOnWrite();
        instance.clearCommonNumber3();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new WrAppPerformance();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "baseLog_",
              "scene_",
              "content_",
              "commonValue1_",
              "commonValue2_",
              "commonNumber1_",
              "commonNumber2_",
              "commonNumber3_",
            };
            String info =
                "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\t\u0002\f\u0003\u0208\u0004\u0208" +
                "\u0005\u0208\u0006\u0002\u0007\u0002\b\u0002";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<WrAppPerformance> parser = PARSER;
          if (parser == null) {
            synchronized (WrAppPerformance.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<WrAppPerformance>(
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


    private static final WrAppPerformance DEFAULT_INSTANCE;
    static {
      WrAppPerformance defaultInstance = new WrAppPerformance();
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        WrAppPerformance.class, defaultInstance);
    }

    public static WrAppPerformance getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<WrAppPerformance> PARSER;

    public static com.google.protobuf.Parser<WrAppPerformance> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface WrAppPerformanceOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    boolean hasBaseLog();
    /**
     * <pre>
     * 基础信息
     * </pre>
     *
     * <code>BaseMsg base_log = 1;</code>
     */
    BaseMsgOuterClass.BaseMsg getBaseLog();

    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    int getSceneValue();
    /**
     * <pre>
     * 场景
     * </pre>
     *
     * <code>WrPerfScene scene = 2;</code>
     */
    WrPerfSceneOuterClass.WrPerfScene getScene();

    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    String getContent();
    /**
     * <pre>
     * 埋点内容
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    com.google.protobuf.ByteString
        getContentBytes();

    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    String getCommonValue1();
    /**
     * <pre>
     *字符串类型字段（最多两个）
     * </pre>
     *
     * <code>string commonValue1 = 4;</code>
     */
    com.google.protobuf.ByteString
        getCommonValue1Bytes();

    /**
     * <code>string commonValue2 = 5;</code>
     */
    String getCommonValue2();
    /**
     * <code>string commonValue2 = 5;</code>
     */
    com.google.protobuf.ByteString
        getCommonValue2Bytes();

    /**
     * <pre>
     *数字类型字段（最多三个）
     * </pre>
     *
     * <code>int64 commonNumber1 = 6;</code>
     */
    long getCommonNumber1();

    /**
     * <code>int64 commonNumber2 = 7;</code>
     */
    long getCommonNumber2();

    /**
     * <code>int64 commonNumber3 = 8;</code>
     */
    long getCommonNumber3();
  }
}
