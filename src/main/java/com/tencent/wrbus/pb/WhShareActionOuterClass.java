/*
 * Defines the WhShareAction enum: six share targets numbered 0 to 5, each with a matching _VALUE
 * int constant, plus an UNRECOGNIZED sentinel. Converting a number to a constant always goes
 * through forNumber, which the deprecated valueOf, the anonymous EnumLiteMap and the verifier call
 * directly, so that switch alone defines which numbers are known. getNumber converts back and is
 * the only method here that throws. The enum holds no mutable state; its only static fields are
 * the value map and the verifier instance, both fixed after class load.
 */
package com.tencent.wrbus.pb;

public final class WhShareActionOuterClass {
  private WhShareActionOuterClass() {}
  /**
   * Nothing is registered, so the registry argument goes unused.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf enum {@code WhShareAction}
   */
  public enum WhShareAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 微信好友
     * </pre>
     *
     * <code>share_to_wx_chat = 0;</code>
     */
    share_to_wx_chat(0),
    /**
     * <pre>
     * 微信朋友圈
     * </pre>
     *
     * <code>share_to_wx_timeline = 1;</code>
     */
    share_to_wx_timeline(1),
    /**
     * <pre>
     *
     * app内分享
     *
     * </pre>
     *
     * <code>share_in_app = 2;</code>
     */
    share_in_app(2),
    /**
     * <pre>
     * 其它平台分享
     * </pre>
     *
     * <code>share_to_other = 3;</code>
     */
    share_to_other(3),
    /**
     * <pre>
     * 保存到本地
     * </pre>
     *
     * <code>share_to_save_local = 4;</code>
     */
    share_to_save_local(4),
    /**
     * <pre>
     * 通知粉丝
     * </pre>
     *
     * <code>share_to_follower = 5;</code>
     */
    share_to_follower(5),
    /**
     * Its -1 lies outside the switch in forNumber, so numeric lookup never yields this constant.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 微信好友
     * </pre>
     *
     * <code>share_to_wx_chat = 0;</code>
     */
    public static final int share_to_wx_chat_VALUE = 0;
    /**
     * <pre>
     * 微信朋友圈
     * </pre>
     *
     * <code>share_to_wx_timeline = 1;</code>
     */
    public static final int share_to_wx_timeline_VALUE = 1;
    /**
     * <pre>
     *
     * app内分享
     *
     * </pre>
     *
     * <code>share_in_app = 2;</code>
     */
    public static final int share_in_app_VALUE = 2;
    /**
     * <pre>
     * 其它平台分享
     * </pre>
     *
     * <code>share_to_other = 3;</code>
     */
    public static final int share_to_other_VALUE = 3;
    /**
     * <pre>
     * 保存到本地
     * </pre>
     *
     * <code>share_to_save_local = 4;</code>
     */
    public static final int share_to_save_local_VALUE = 4;
    /**
     * <pre>
     * 通知粉丝
     * </pre>
     *
     * <code>share_to_follower = 5;</code>
     */
    public static final int share_to_follower_VALUE = 5;


    @Override
    public final int getNumber() {
      // Rejects the sentinel with IllegalArgumentException rather than exposing -1.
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
    public static WhShareAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * A number with no case, such as 6 or -1, returns null; the cases must stay aligned with the
     * _VALUE fields above when a target is added.
     */
    public static WhShareAction forNumber(int value) {
      switch (value) {
        case 0: return share_to_wx_chat;
        case 1: return share_to_wx_timeline;
        case 2: return share_in_app;
        case 3: return share_to_other;
        case 4: return share_to_save_local;
        case 5: return share_to_follower;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhShareAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Stateless anonymous map; each findValueByNumber call is a fresh switch lookup, so its
     * results match forNumber exactly.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhShareAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhShareAction>() {
            @Override
            public WhShareAction findValueByNumber(int number) {
              return WhShareAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhShareActionVerifier.instance;
    }
    private static final class WhShareActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier {
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhShareActionVerifier();
      @Override
      public boolean isInRange(int number) {
        // True for 0 through 5 only, since it just tests forNumber's result for null.
        return WhShareAction.forNumber(number) != null;
      }
    };

    private final int value;

    private WhShareAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhShareAction)
  }


}
