package com.tencent.wrbus.pb;

/**
 * Holder for the WhSpeedAction enum only. It cannot be instantiated.
 */
public final class WhSpeedActionOuterClass {
  private WhSpeedActionOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * <pre>
   * 耗时统计
   * </pre>
   *
   * Protobuf enum {@code WhSpeedAction}
   */
  public enum WhSpeedAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 请求音轨地址耗时
     * </pre>
     *
     * <code>request_track_url = 0;</code>
     */
    request_track_url(0),
    /**
     * <pre>
     * 请求在线tts耗时
     * </pre>
     *
     * <code>request_tts_online = 1;</code>
     */
    request_tts_online(1),
    /**
     * <pre>
     * 请求离线tts耗时
     * </pre>
     *
     * <code>request_tts_offline = 2;</code>
     */
    request_tts_offline(2),
    /**
     * <pre>
     * 播放耗时
     * </pre>
     *
     * <code>play_trace = 3;</code>
     */
    play_trace(3),
    /**
     * <pre>
     * 页面首帧渲染耗时
     * </pre>
     *
     * <code>page_first_frame_render = 4;</code>
     */
    page_first_frame_render(4),
    /**
     * <pre>
     * 保存播放列表耗时
     * </pre>
     *
     * <code>speed_action_save_track_list = 5;</code>
     */
    speed_action_save_track_list(5),
    /**
     * <pre>
     * 获取音轨信息耗时
     * </pre>
     *
     * <code>speed_action_track_info = 6;</code>
     */
    speed_action_track_info(6),
    /**
     * <pre>
     * 自动播放耗时
     * </pre>
     *
     * <code>speed_action_auto_play = 7;</code>
     */
    speed_action_auto_play(7),
    /**
     * <pre>
     * 加入录制房间耗时
     * </pre>
     *
     * <code>speed_join_record_room = 8;</code>
     */
    speed_join_record_room(8),
    /**
     * <pre>
     * 创建录制房间耗时
     * </pre>
     *
     * <code>speed_create_record_room = 9;</code>
     */
    speed_create_record_room(9),
    /**
     * These two continue the numbering at 10 and 11. Each also needs its _VALUE field and a case
     * in forNumber.
     */
    http_connect_time(10),
    http_dns_time(11),
    /**
     * Marks a timing kind number with no constant here. getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 请求音轨地址耗时
     * </pre>
     *
     * <code>request_track_url = 0;</code>
     */
    public static final int request_track_url_VALUE = 0;
    /**
     * <pre>
     * 请求在线tts耗时
     * </pre>
     *
     * <code>request_tts_online = 1;</code>
     */
    public static final int request_tts_online_VALUE = 1;
    /**
     * <pre>
     * 请求离线tts耗时
     * </pre>
     *
     * <code>request_tts_offline = 2;</code>
     */
    public static final int request_tts_offline_VALUE = 2;
    /**
     * <pre>
     * 播放耗时
     * </pre>
     *
     * <code>play_trace = 3;</code>
     */
    public static final int play_trace_VALUE = 3;
    /**
     * <pre>
     * 页面首帧渲染耗时
     * </pre>
     *
     * <code>page_first_frame_render = 4;</code>
     */
    public static final int page_first_frame_render_VALUE = 4;
    /**
     * <pre>
     * 保存播放列表耗时
     * </pre>
     *
     * <code>speed_action_save_track_list = 5;</code>
     */
    public static final int speed_action_save_track_list_VALUE = 5;
    /**
     * <pre>
     * 获取音轨信息耗时
     * </pre>
     *
     * <code>speed_action_track_info = 6;</code>
     */
    public static final int speed_action_track_info_VALUE = 6;
    /**
     * <pre>
     * 自动播放耗时
     * </pre>
     *
     * <code>speed_action_auto_play = 7;</code>
     */
    public static final int speed_action_auto_play_VALUE = 7;
    /**
     * <pre>
     * 加入录制房间耗时
     * </pre>
     *
     * <code>speed_join_record_room = 8;</code>
     */
    public static final int speed_join_record_room_VALUE = 8;
    /**
     * <pre>
     * 创建录制房间耗时
     * </pre>
     *
     * <code>speed_create_record_room = 9;</code>
     */
    public static final int speed_create_record_room_VALUE = 9;
    public static final int http_connect_time_VALUE = 10;
    public static final int http_dns_time_VALUE = 11;


    /**
     * UNRECOGNIZED has no number, so a timing record read from the wire with an unknown kind
     * cannot be re-sent unchanged through this method.
     */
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
    public static WhSpeedAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * The known numbers run 0..11 without gaps. Anything else, including -1, returns null. Keep
     * this switch, the constants and the _VALUE fields in step when adding a kind.
     */
    public static WhSpeedAction forNumber(int value) {
      switch (value) {
        // request_track_url is 0, so a timing record whose kind was never set reads as
        // request_track_url.
        case 0: return request_track_url;
        case 1: return request_tts_online;
        case 2: return request_tts_offline;
        case 3: return play_trace;
        case 4: return page_first_frame_render;
        case 5: return speed_action_save_track_list;
        case 6: return speed_action_track_info;
        case 7: return speed_action_auto_play;
        case 8: return speed_join_record_room;
        case 9: return speed_create_record_room;
        case 10: return http_connect_time;
        case 11: return http_dns_time;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhSpeedAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * This is the runtime lookup. It delegates to forNumber and shares its null result.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhSpeedAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhSpeedAction>() {
            @Override
            public WhSpeedAction findValueByNumber(int number) {
              return WhSpeedAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhSpeedActionVerifier.instance;
    }
    private static final class WhSpeedActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhSpeedActionVerifier();
      /**
       * True only for 0..11, matching forNumber.
       */
      @Override
      public boolean isInRange(int number) {
        return WhSpeedAction.forNumber(number) != null;
      }
    };

    /**
     * The wire number from the constructor. It must equal the matching _VALUE constant.
     */
    private final int value;

    private WhSpeedAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhSpeedAction)
  }


}
