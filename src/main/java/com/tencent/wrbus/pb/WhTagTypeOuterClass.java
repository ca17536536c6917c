package com.tencent.wrbus.pb;

public final class WhTagTypeOuterClass {
  private WhTagTypeOuterClass() {}
  /**
   * Left empty because this type declares no extensions, so the registry is unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * <pre>
   * 标签类型枚举
   * </pre>
   */
  public enum WhTagType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 系统标签
     * </pre>
     *
     * <code>tag_type_system = 0;</code>
     */
    tag_type_system(0),
    /**
     * <pre>
     * 品类标签
     * </pre>
     *
     * <code>tag_type_category = 1;</code>
     */
    tag_type_category(1),
    /**
     * <pre>
     * 语言标签
     * </pre>
     *
     * <code>tag_type_language = 2;</code>
     */
    tag_type_language(2),
    /**
     * <pre>
     * 内容标签
     * </pre>
     *
     * <code>tag_type_content = 3;</code>
     */
    tag_type_content(3),
    /**
     * <pre>
     * NLP标签
     * </pre>
     *
     * <code>tag_type_nlp = 4;</code>
     */
    tag_type_nlp(4),
    /**
     * <pre>
     * 质量标签
     * </pre>
     *
     * <code>tag_type_quality = 5;</code>
     */
    tag_type_quality(5),
    /**
     * <pre>
     * 评分标签
     * </pre>
     *
     * <code>tag_type_rating = 6;</code>
     */
    tag_type_rating(6),
    /**
     * <pre>
     * 实体标签
     * </pre>
     *
     * <code>tag_type_entity = 7;</code>
     */
    tag_type_entity(7),
    /**
     * <pre>
     * Topic标签
     * </pre>
     *
     * <code>tag_type_topic = 8;</code>
     */
    tag_type_topic(8),
    /**
     * <pre>
     * 作者标签
     * </pre>
     *
     * <code>tag_type_author = 9;</code>
     */
    tag_type_author(9),
    /**
     * <pre>
     * 题材标签
     * </pre>
     *
     * <code>tag_type_theme = 10;</code>
     */
    tag_type_theme(10),
    /**
     * <pre>
     * 序列标签
     * </pre>
     *
     * <code>tag_type_sequence = 11;</code>
     */
    tag_type_sequence(11),
    /**
     * <pre>
     * 标题实体标签
     * </pre>
     *
     * <code>tag_type_title_entity = 12;</code>
     */
    tag_type_title_entity(12),
    /**
     * <pre>
     * 各个标签池子标签
     * </pre>
     *
     * <code>tag_type_pool = 13;</code>
     */
    tag_type_pool(13),
    /**
     * <pre>
     * 敏感词
     * </pre>
     *
     * <code>tag_type_sensitivity = 14;</code>
     */
    tag_type_sensitivity(14),
    /**
     * <pre>
     * 时效性内容标签
     * </pre>
     *
     * <code>tag_type_timeliness = 15;</code>
     */
    tag_type_timeliness(15),
    /**
     * <pre>
     * 连载标签
     * </pre>
     *
     * <code>tag_type_continuity = 16;</code>
     */
    tag_type_continuity(16),
    /**
     * <pre>
     * 关键词Tag
     * </pre>
     *
     * <code>tag_type_title_keyword = 17;</code>
     */
    tag_type_title_keyword(17),
    /**
     * Stands for tag numbers this enum does not list. Its -1 is never a real tag type, and
     * forNumber(-1) returns null, not this constant.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 系统标签
     * </pre>
     *
     * <code>tag_type_system = 0;</code>
     */
    public static final int tag_type_system_VALUE = 0;
    /**
     * <pre>
     * 品类标签
     * </pre>
     *
     * <code>tag_type_category = 1;</code>
     */
    public static final int tag_type_category_VALUE = 1;
    /**
     * <pre>
     * 语言标签
     * </pre>
     *
     * <code>tag_type_language = 2;</code>
     */
    public static final int tag_type_language_VALUE = 2;
    /**
     * <pre>
     * 内容标签
     * </pre>
     *
     * <code>tag_type_content = 3;</code>
     */
    public static final int tag_type_content_VALUE = 3;
    /**
     * <pre>
     * NLP标签
     * </pre>
     *
     * <code>tag_type_nlp = 4;</code>
     */
    public static final int tag_type_nlp_VALUE = 4;
    /**
     * <pre>
     * 质量标签
     * </pre>
     *
     * <code>tag_type_quality = 5;</code>
     */
    public static final int tag_type_quality_VALUE = 5;
    /**
     * <pre>
     * 评分标签
     * </pre>
     *
     * <code>tag_type_rating = 6;</code>
     */
    public static final int tag_type_rating_VALUE = 6;
    /**
     * <pre>
     * 实体标签
     * </pre>
     *
     * <code>tag_type_entity = 7;</code>
     */
    public static final int tag_type_entity_VALUE = 7;
    /**
     * <pre>
     * Topic标签
     * </pre>
     *
     * <code>tag_type_topic = 8;</code>
     */
    public static final int tag_type_topic_VALUE = 8;
    /**
     * <pre>
     * 作者标签
     * </pre>
     *
     * <code>tag_type_author = 9;</code>
     */
    public static final int tag_type_author_VALUE = 9;
    /**
     * <pre>
     * 题材标签
     * </pre>
     *
     * <code>tag_type_theme = 10;</code>
     */
    public static final int tag_type_theme_VALUE = 10;
    /**
     * <pre>
     * 序列标签
     * </pre>
     *
     * <code>tag_type_sequence = 11;</code>
     */
    public static final int tag_type_sequence_VALUE = 11;
    /**
     * <pre>
     * 标题实体标签
     * </pre>
     *
     * <code>tag_type_title_entity = 12;</code>
     */
    public static final int tag_type_title_entity_VALUE = 12;
    /**
     * <pre>
     * 各个标签池子标签
     * </pre>
     *
     * <code>tag_type_pool = 13;</code>
     */
    public static final int tag_type_pool_VALUE = 13;
    /**
     * <pre>
     * 敏感词
     * </pre>
     *
     * <code>tag_type_sensitivity = 14;</code>
     */
    public static final int tag_type_sensitivity_VALUE = 14;
    /**
     * <pre>
     * 时效性内容标签
     * </pre>
     *
     * <code>tag_type_timeliness = 15;</code>
     */
    public static final int tag_type_timeliness_VALUE = 15;
    /**
     * <pre>
     * 连载标签
     * </pre>
     *
     * <code>tag_type_continuity = 16;</code>
     */
    public static final int tag_type_continuity_VALUE = 16;
    /**
     * <pre>
     * 关键词Tag
     * </pre>
     *
     * <code>tag_type_title_keyword = 17;</code>
     */
    public static final int tag_type_title_keyword_VALUE = 17;


    /**
     * Returns the number the constant was built with, for example 17 for tag_type_title_keyword.
     */
    public final int getNumber() {
      // UNRECOGNIZED has no real number, so this throws instead of returning -1. Check for that
      // constant before calling getNumber on a value taken from a message.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static WhTagType valueOf(int value) {
      // Same lookup as forNumber, including null for unknown numbers.
      return forNumber(value);
    }

    /**
     * Each case must match the number given to the constant's constructor and its _VALUE field. A
     * tag type added without a case here is reported as unknown by the value map and out of range
     * by the verifier.
     */
    public static WhTagType forNumber(int value) {
      switch (value) {
        case 0: return tag_type_system;
        case 1: return tag_type_category;
        case 2: return tag_type_language;
        case 3: return tag_type_content;
        case 4: return tag_type_nlp;
        case 5: return tag_type_quality;
        case 6: return tag_type_rating;
        case 7: return tag_type_entity;
        case 8: return tag_type_topic;
        case 9: return tag_type_author;
        case 10: return tag_type_theme;
        case 11: return tag_type_sequence;
        case 12: return tag_type_title_entity;
        case 13: return tag_type_pool;
        case 14: return tag_type_sensitivity;
        case 15: return tag_type_timeliness;
        case 16: return tag_type_continuity;
        case 17: return tag_type_title_keyword;
        // Any number outside 0 to 17, including -1, yields null rather than UNRECOGNIZED, so
        // callers of forNumber must check for null before using the result.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhTagType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lookup handed to the protobuf runtime. It delegates to forNumber, so unknown numbers map to
     * null here as well.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhTagType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhTagType>() {
            public WhTagType findValueByNumber(int number) {
              return WhTagType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhTagTypeVerifier.INSTANCE;
    }

    private static final class WhTagTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new WhTagTypeVerifier();
            /**
             * The range check relies only on forNumber, so 17 passes and 18 fails. Any gap left in
             * the switch would also fail here.
             */
            public boolean isInRange(int number) {
              return WhTagType.forNumber(number) != null;
            }
          };

    /**
     * Fixed when the constant is built. Only UNRECOGNIZED holds -1, which getNumber refuses to
     * return.
     */
    private final int value;

    private WhTagType(int value) {
      this.value = value;
    }
  }
}
