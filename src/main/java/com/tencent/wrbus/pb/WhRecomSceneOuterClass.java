package com.tencent.wrbus.pb;

/**
 * Holder for the WhRecomScene enum only. The private constructor keeps it from being instantiated.
 */
public final class WhRecomSceneOuterClass {
  private WhRecomSceneOuterClass() {}
  /**
   * This file declares no extensions, so registering with any registry changes nothing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * <pre>
   * 入口
   * </pre>
   *
   * Protobuf enum {@code WhRecomScene}
   */
  public enum WhRecomScene
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>wh_recom_scene_invalid = 0;</code>
     */
    wh_recom_scene_invalid(0),
    /**
     * <pre>
     * recom_scenesearch = 1; // 搜索
     * </pre>
     *
     * <code>recom_scenesearch = 1;</code>
     */
    recom_scenesearch(1),
    /**
     * <pre>
     * recom_sceneexplore = 2; // 首页
     * </pre>
     *
     * <code>recom_sceneexplore = 2;</code>
     */
    recom_sceneexplore(2),
    /**
     * <code>recom_scenewelfare = 3;</code>
     */
    recom_scenewelfare(3),
    /**
     * <pre>
     * recom_sceneplayer = 4; // 播放器
     * </pre>
     *
     * <code>recom_sceneplayer = 4;</code>
     */
    recom_sceneplayer(4),
    /**
     * <pre>
     * recom_sceneauthor = 5; // 主播页
     * </pre>
     *
     * <code>recom_sceneauthor = 5;</code>
     */
    recom_sceneauthor(5),
    /**
     * <code>recom_scenecategory = 6;</code>
     */
    recom_scenecategory(6),
    /**
     * <pre>
     * recom_sceneinvitation = 7; // 邀约页?
     * </pre>
     *
     * <code>recom_sceneinvitation = 7;</code>
     */
    recom_sceneinvitation(7),
    /**
     * <code>recom_sceneplayerintro = 8;</code>
     */
    recom_sceneplayerintro(8),
    /**
     * <pre>
     * recording_invitation = 9; // 录制页面?
     * </pre>
     *
     * <code>recording_invitation = 9;</code>
     */
    recording_invitation(9),
    /**
     * <pre>
     * recom_scenesubscription = 10; // 订阅页
     * </pre>
     *
     * <code>recom_scenesubscription = 10;</code>
     */
    recom_scenesubscription(10),
    /**
     * <code>recom_sceneprofilefriendlist = 11;</code>
     */
    recom_sceneprofilefriendlist(11),
    /**
     * <code>recom_welcome = 12;</code>
     */
    recom_welcome(12),
    /**
     * <code>recom_fm = 13;</code>
     */
    recom_fm(13),
    /**
     * Stands for a number read off the wire that matches none of the constants above. The -1 is
     * only a marker: getNumber throws for it, and forNumber never returns it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>wh_recom_scene_invalid = 0;</code>
     */
    public static final int wh_recom_scene_invalid_VALUE = 0;
    /**
     * <pre>
     * recom_scenesearch = 1; // 搜索
     * </pre>
     *
     * <code>recom_scenesearch = 1;</code>
     */
    public static final int recom_scenesearch_VALUE = 1;
    /**
     * <pre>
     * recom_sceneexplore = 2; // 首页
     * </pre>
     *
     * <code>recom_sceneexplore = 2;</code>
     */
    public static final int recom_sceneexplore_VALUE = 2;
    /**
     * <code>recom_scenewelfare = 3;</code>
     */
    public static final int recom_scenewelfare_VALUE = 3;
    /**
     * <pre>
     * recom_sceneplayer = 4; // 播放器
     * </pre>
     *
     * <code>recom_sceneplayer = 4;</code>
     */
    public static final int recom_sceneplayer_VALUE = 4;
    /**
     * <pre>
     * recom_sceneauthor = 5; // 主播页
     * </pre>
     *
     * <code>recom_sceneauthor = 5;</code>
     */
    public static final int recom_sceneauthor_VALUE = 5;
    /**
     * <code>recom_scenecategory = 6;</code>
     */
    public static final int recom_scenecategory_VALUE = 6;
    /**
     * <pre>
     * recom_sceneinvitation = 7; // 邀约页?
     * </pre>
     *
     * <code>recom_sceneinvitation = 7;</code>
     */
    public static final int recom_sceneinvitation_VALUE = 7;
    /**
     * <code>recom_sceneplayerintro = 8;</code>
     */
    public static final int recom_sceneplayerintro_VALUE = 8;
    /**
     * <pre>
     * recording_invitation = 9; // 录制页面?
     * </pre>
     *
     * <code>recording_invitation = 9;</code>
     */
    public static final int recording_invitation_VALUE = 9;
    /**
     * <pre>
     * recom_scenesubscription = 10; // 订阅页
     * </pre>
     *
     * <code>recom_scenesubscription = 10;</code>
     */
    public static final int recom_scenesubscription_VALUE = 10;
    /**
     * <code>recom_sceneprofilefriendlist = 11;</code>
     */
    public static final int recom_sceneprofilefriendlist_VALUE = 11;
    /**
     * <code>recom_welcome = 12;</code>
     */
    public static final int recom_welcome_VALUE = 12;
    /**
     * <code>recom_fm = 13;</code>
     */
    public static final int recom_fm_VALUE = 13;


    @Override
    public final int getNumber() {
      // UNRECOGNIZED has no wire number of its own, so asking for one fails instead of returning
      // -1. Check for it before writing a value back out.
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
    public static WhRecomScene valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a wire number to its constant. Any number outside 0..13, including -1, gives null
     * rather than UNRECOGNIZED, so callers must handle null. A new constant also needs a case
     * here, or it reads as unknown.
     */
    public static WhRecomScene forNumber(int value) {
      switch (value) {
        // 0 is also what an unset field of this type reads as, so wh_recom_scene_invalid and "not
        // set" cannot be told apart.
        case 0: return wh_recom_scene_invalid;
        case 1: return recom_scenesearch;
        case 2: return recom_sceneexplore;
        case 3: return recom_scenewelfare;
        case 4: return recom_sceneplayer;
        case 5: return recom_sceneauthor;
        case 6: return recom_scenecategory;
        case 7: return recom_sceneinvitation;
        case 8: return recom_sceneplayerintro;
        case 9: return recording_invitation;
        case 10: return recom_scenesubscription;
        case 11: return recom_sceneprofilefriendlist;
        case 12: return recom_welcome;
        case 13: return recom_fm;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhRecomScene>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * This is the lookup handed to the protobuf runtime. It delegates to forNumber, so it also
     * returns null for unknown numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhRecomScene> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhRecomScene>() {
            @Override
            public WhRecomScene findValueByNumber(int number) {
              return WhRecomScene.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhRecomSceneVerifier.instance;
    }
    // 判断是否具有指定的Code
    private static final class WhRecomSceneVerifier implements 
         com.google.protobuf.Internal.EnumVerifier {
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhRecomSceneVerifier();
      /**
       * True only for 0..13. -1 and anything else return false, so this check always agrees with
       * forNumber.
       */
      @Override
      public boolean isInRange(int number) {
        return WhRecomScene.forNumber(number) != null;
      }
    };

    /**
     * The wire number. It must equal the matching _VALUE constant and switch case.
     */
    private final int value;

    private WhRecomScene(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhRecomScene)
  }


}
