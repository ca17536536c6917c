/*
 * Maps the upload-scene numbers 0 to 3 to enum constants and back, following the protobuf lite
 * EnumLite contract. forNumber is the single lookup: the deprecated valueOf, the value map and the
 * range verifier all delegate to it, so a new constant needs its own case there as well as a
 * matching _VALUE field. getNumber is the reverse direction and refuses UNRECOGNIZED.
 */
package com.tencent.wrbus.pb;

/**
 * <pre>
 * 埋点上报链路类型
 * </pre>
 */
public final class WhUploadSceneOuterClass {
  private WhUploadSceneOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum WhUploadScene
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>upload_scene_oom = 0;</code>
     */
    upload_scene_oom(0),
    /**
     * <code>upload_scene_xcrash = 1;</code>
     */
    upload_scene_xcrash(1),
    /**
     * <code>upload_scene_log = 2;</code>
     */
    upload_scene_log(2),
    /**
     * <code>upload_scene_audio_file = 3;</code>
     */
    upload_scene_audio_file(3),
    /**
     * forNumber never returns UNRECOGNIZED, and getNumber throws for it instead of exposing -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>upload_scene_oom = 0;</code>
     */
    public static final int upload_scene_oom_VALUE = 0;
    /**
     * <code>upload_scene_xcrash = 1;</code>
     */
    public static final int upload_scene_xcrash_VALUE = 1;
    /**
     * <code>upload_scene_log = 2;</code>
     */
    public static final int upload_scene_log_VALUE = 2;
    /**
     * <code>upload_scene_audio_file = 3;</code>
     */
    public static final int upload_scene_audio_file_VALUE = 3;


    public final int getNumber() {
      // Throwing here keeps -1 from being handed out as if it were a real scene number.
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
    public static WhUploadScene valueOf(int value) {
      return forNumber(value);
    }

    public static WhUploadScene forNumber(int value) {
      switch (value) {
        case 0: return upload_scene_oom;
        case 1: return upload_scene_xcrash;
        case 2: return upload_scene_log;
        case 3: return upload_scene_audio_file;
        // Any number outside 0 to 3, for example 7 or -1, yields null rather than UNRECOGNIZED, so
        // callers must check for null.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhUploadScene>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lookups through this map follow forNumber exactly, including null for unknown numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhUploadScene> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhUploadScene>() {
            public WhUploadScene findValueByNumber(int number) {
              return WhUploadScene.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhUploadSceneVerifier.INSTANCE;
    }

    private static final class WhUploadSceneVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new WhUploadSceneVerifier();
            public boolean isInRange(int number) {
              // A number is in range exactly when forNumber knows it, so 3 passes and 4 fails.
              return WhUploadScene.forNumber(number) != null;
            }
          };

    private final int value;

    private WhUploadScene(int value) {
      this.value = value;
    }
  }
}
