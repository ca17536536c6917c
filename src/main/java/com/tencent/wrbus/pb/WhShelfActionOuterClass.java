/*
 * Defines the WhShelfAction enum with four shelf operations numbered 0 to 3 and an UNRECOGNIZED
 * sentinel. Every number-to-constant path ends in the forNumber switch: the deprecated valueOf,
 * findValueByNumber on the value map, and isInRange on the verifier. getNumber reads the stored
 * value for the reverse direction. Nothing is mutable after class load.
 */
package com.tencent.wrbus.pb;

public final class WhShelfActionOuterClass {
  private WhShelfActionOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf enum {@code WhShelfAction}
   */
  public enum WhShelfAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 编辑
     * </pre>
     *
     * <code>edit = 0;</code>
     */
    edit(0),
    /**
     * <pre>
     * 离线
     * </pre>
     *
     * <code>offline = 1;</code>
     */
    offline(1),
    /**
     * <pre>
     * 清除离线
     * </pre>
     *
     * <code>clearoffline = 2;</code>
     */
    clearoffline(2),
    /**
     * <pre>
     * 移除
     * </pre>
     *
     * <code>remove = 3;</code>
     */
    remove(3),
    /**
     * Stored as -1 but never returned by forNumber, so it can only be referenced by name.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 编辑
     * </pre>
     *
     * <code>edit = 0;</code>
     */
    public static final int edit_VALUE = 0;
    /**
     * <pre>
     * 离线
     * </pre>
     *
     * <code>offline = 1;</code>
     */
    public static final int offline_VALUE = 1;
    /**
     * <pre>
     * 清除离线
     * </pre>
     *
     * <code>clearoffline = 2;</code>
     */
    public static final int clearoffline_VALUE = 2;
    /**
     * <pre>
     * 移除
     * </pre>
     *
     * <code>remove = 3;</code>
     */
    public static final int remove_VALUE = 3;


    @Override
    public final int getNumber() {
      // Thrown for the sentinel only; for example, remove.getNumber() returns 3, while
      // UNRECOGNIZED.getNumber() raises IllegalArgumentException.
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
    public static WhShelfAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for anything outside 0..3, so a caller passing 4 gets null and must handle it.
     */
    public static WhShelfAction forNumber(int value) {
      switch (value) {
        case 0: return edit;
        case 1: return offline;
        case 2: return clearoffline;
        case 3: return remove;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhShelfAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhShelfAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhShelfAction>() {
            @Override
            public WhShelfAction findValueByNumber(int number) {
              return WhShelfAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhShelfActionVerifier.instance;
    }
    private static final class WhShelfActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier {
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhShelfActionVerifier();
      @Override
      public boolean isInRange(int number) {
        // Delegates so the verifier and forNumber cannot disagree: isInRange(3) is true and
        // isInRange(4) is false.
        return WhShelfAction.forNumber(number) != null;
      }
    };

    private final int value;

    /**
     * Private, so only the five constants listed above exist; each passes its own number here.
     */
    private WhShelfAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhShelfAction)
  }


}
