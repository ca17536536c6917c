/*
 * Maps the seven action codes of a protobuf enum, numbered 0 through 6, to Java constants and back
 * for the lite runtime. All number-to-constant lookup goes through forNumber: valueOf,
 * internalValueMap and CommActionVerifier each call it. A new constant therefore needs a matching
 * case in that switch, or it will read as unknown. UNRECOGNIZED stands for any wire number outside
 * 0 to 6, and getNumber refuses it.
 */
package com.tencent.wrbus.pb;

public final class CommActionOuterClass {
  private CommActionOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum CommAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>comm_action_invalid = 0;</code>
     */
    comm_action_invalid(0),
    /**
     * <code>comm_action_click = 1;</code>
     */
    comm_action_click(1),
    /**
     * <code>comm_action_enter = 2;</code>
     */
    comm_action_enter(2),
    /**
     * <code>comm_action_exposure = 3;</code>
     */
    comm_action_exposure(3),
    /**
     * <code>comm_action_rowclick = 4;</code>
     */
    comm_action_rowclick(4),
    /**
     * <code>comm_action_rowexposure = 5;</code>
     */
    comm_action_rowexposure(5),
    /**
     * <code>comm_action_send = 6;</code>
     */
    comm_action_send(6),
    /**
     * forNumber never returns this constant; a caller that gets null back can use it in place of a
     * real action. Its stored -1 is never a valid code.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>comm_action_invalid = 0;</code>
     */
    public static final int comm_action_invalid_VALUE = 0;
    /**
     * <code>comm_action_click = 1;</code>
     */
    public static final int comm_action_click_VALUE = 1;
    /**
     * <code>comm_action_enter = 2;</code>
     */
    public static final int comm_action_enter_VALUE = 2;
    /**
     * <code>comm_action_exposure = 3;</code>
     */
    public static final int comm_action_exposure_VALUE = 3;
    /**
     * <code>comm_action_rowclick = 4;</code>
     */
    public static final int comm_action_rowclick_VALUE = 4;
    /**
     * <code>comm_action_rowexposure = 5;</code>
     */
    public static final int comm_action_rowexposure_VALUE = 5;
    /**
     * <code>comm_action_send = 6;</code>
     */
    public static final int comm_action_send_VALUE = 6;


    @java.lang.Override
    public final int getNumber() {
      // The -1 held by UNRECOGNIZED is not a real code, so it is refused here rather than
      // returned. For example, comm_action_send gives 6, while UNRECOGNIZED throws.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CommAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null, not UNRECOGNIZED, for any number outside 0 to 6; for example, forNumber(7) and
     * forNumber(-1) both give null. isInRange depends on that null.
     */
    public static CommAction forNumber(int value) {
      switch (value) {
        case 0: return comm_action_invalid;
        case 1: return comm_action_click;
        case 2: return comm_action_enter;
        case 3: return comm_action_exposure;
        case 4: return comm_action_rowclick;
        case 5: return comm_action_rowexposure;
        case 6: return comm_action_send;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CommAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Hands the protobuf runtime a by-number lookup that only forwards to forNumber, so the two
     * always agree.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CommAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CommAction>() {
            @java.lang.Override
            public CommAction findValueByNumber(int number) {
              return CommAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return CommActionVerifier.INSTANCE;
    }

    /**
     * Tells the runtime whether a wire number is a known action by testing forNumber for null.
     * isInRange(6) is true and isInRange(7) is false.
     */
    private static final class CommActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new CommActionVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return CommAction.forNumber(number) != null;
            }
          };

    /**
     * Wire number fixed by the private constructor; getNumber returns it for every constant except
     * UNRECOGNIZED.
     */
    private final int value;

    private CommAction(int value) {
      this.value = value;
    }

  }

}
