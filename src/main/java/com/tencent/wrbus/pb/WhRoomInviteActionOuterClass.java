/*
 * Defines the WhRoomInviteAction enum, which maps the numbers 0 and 1 to two constants and back,
 * with UNRECOGNIZED as a sentinel for anything else. forNumber is the single lookup: valueOf, the
 * value map and the verifier all delegate to it, so a number it does not list is unknown
 * everywhere. getNumber goes the other way and refuses the sentinel.
 */
package com.tencent.wrbus.pb;

public final class WhRoomInviteActionOuterClass {
  private WhRoomInviteActionOuterClass() {}
  /**
   * Has an empty body, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum WhRoomInviteAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 从app端邀请
     * </pre>
     *
     * <code>invite_in_app = 0;</code>
     */
    invite_in_app(0),
    /**
     * <pre>
     * 从微信聊天中邀请
     * </pre>
     *
     * <code>invte_from_wx_chat = 1;</code>
     */
    invte_from_wx_chat(1),
    /**
     * Holds -1 only as a placeholder; forNumber(-1) returns null rather than this constant, and
     * getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 从app端邀请
     * </pre>
     *
     * <code>invite_in_app = 0;</code>
     */
    public static final int invite_in_app_VALUE = 0;
    /**
     * <pre>
     * 从微信聊天中邀请
     * </pre>
     *
     * <code>invte_from_wx_chat = 1;</code>
     */
    public static final int invte_from_wx_chat_VALUE = 1;


    @Override
    public final int getNumber() {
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
    public static WhRoomInviteAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Any number other than 0 or 1 returns null, for example forNumber(2) or forNumber(-1), so
     * callers must check for null before using the result.
     */
    public static WhRoomInviteAction forNumber(int value) {
      switch (value) {
        case 0: return invite_in_app;
        case 1: return invte_from_wx_chat;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhRoomInviteAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhRoomInviteAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhRoomInviteAction>() {
            @Override
            public WhRoomInviteAction findValueByNumber(int number) {
              return WhRoomInviteAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhRoomInviteActionVerifier.instance;
    }
    private static final class WhRoomInviteActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhRoomInviteActionVerifier();
      @Override
      public boolean isInRange(int number) {
        // The range is exactly what forNumber recognises: isInRange(1) is true and isInRange(2) is
        // false.
        return WhRoomInviteAction.forNumber(number) != null;
      }
    };

    private final int value;

    private WhRoomInviteAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhRoomInviteAction)
  }


}
