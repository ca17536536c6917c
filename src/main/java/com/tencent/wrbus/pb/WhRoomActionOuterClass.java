package com.tencent.wrbus.pb;

/**
 * Holder for the WhRoomAction enum only. The private constructor keeps it from being instantiated.
 */
public final class WhRoomActionOuterClass {
  private WhRoomActionOuterClass() {}
  /**
   * This file declares no extensions, so this call changes nothing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum WhRoomAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * 创建房间 - 点击
     * </pre>
     *
     * <code>room_action_click_create_room = 0;</code>
     */
    room_action_click_create_room(0),
    /**
     * <pre>
     * 主动邀请 - 点击
     * </pre>
     *
     * <code>room_action_click_invite_anchors = 1;</code>
     */
    room_action_click_invite_anchors(1),
    /**
     * <pre>
     * 邀请好友 - 点击
     * </pre>
     *
     * <code>room_action_click_invite_friends = 2;</code>
     */
    room_action_click_invite_friends(2),
    /**
     * <pre>
     * 召集粉丝 - 点击
     * </pre>
     *
     * <code>room_action_click_notify_followers = 3;</code>
     */
    room_action_click_notify_followers(3),
    /**
     * <pre>
     * 发送一个邀约 - 点击
     * </pre>
     *
     * <code>room_action_click_send_invitation = 4;</code>
     */
    room_action_click_send_invitation(4),
    /**
     * <pre>
     * 开始录音 - 点击
     * </pre>
     *
     * <code>room_action_click_start_record = 5;</code>
     */
    room_action_click_start_record(5),
    /**
     * <pre>
     * 暂停录制 - 点击
     * </pre>
     *
     * <code>room_action_click_pause_record = 6;</code>
     */
    room_action_click_pause_record(6),
    /**
     * <pre>
     * 继续录制 - 点击
     * </pre>
     *
     * <code>room_action_click_continue_record = 7;</code>
     */
    room_action_click_continue_record(7),
    /**
     * <pre>
     * 完成录制 - 点击
     * </pre>
     *
     * <code>room_action_click_finish_record = 8;</code>
     */
    room_action_click_finish_record(8),
    /**
     * <pre>
     * 发布 - 点击
     * </pre>
     *
     * <code>room_action_click_publish = 9;</code>
     */
    room_action_click_publish(9),
    /**
     * <pre>
     * 保存草稿 - 点击
     * </pre>
     *
     * <code>room_action_click_save_draft = 10;</code>
     */
    room_action_click_save_draft(10),
    /**
     * <pre>
     * 删除草稿 - 点击
     * </pre>
     *
     * <code>room_action_click_delete_draft = 11;</code>
     */
    room_action_click_delete_draft(11),
    /**
     * <pre>
     * 订阅 - 点击
     * </pre>
     *
     * <code>room_action_click_subscribe = 12;</code>
     */
    room_action_click_subscribe(12),
    /**
     * <pre>
     * 退出房间 - 点击
     * </pre>
     *
     * <code>room_action_click_exit_room = 13;</code>
     */
    room_action_click_exit_room(13),
    /**
     * <pre>
     * 点击折叠按钮
     * </pre>
     *
     * <code>room_action_click_fold_button = 14;</code>
     */
    room_action_click_fold_button(14),
    /**
     * <pre>
     * 点击头像
     * </pre>
     *
     * <code>room_action_click_avatar = 15;</code>
     */
    room_action_click_avatar(15),
    /**
     * <pre>
     * 头像曝光
     * </pre>
     *
     * <code>room_action_exposure_avatar = 16;</code>
     */
    room_action_exposure_avatar(16),
    /**
     * <pre>
     * 进入房间 - 点击
     * </pre>
     *
     * <code>room_action_click_enter_room = 17;</code>
     */
    room_action_click_enter_room(17),
    /**
     * Marks a wire number with no matching constant, for example one added on the other side
     * later. The -1 is never sent: getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 创建房间 - 点击
     * </pre>
     *
     * <code>room_action_click_create_room = 0;</code>
     */
    public static final int room_action_click_create_room_VALUE = 0;
    /**
     * <pre>
     * 主动邀请 - 点击
     * </pre>
     *
     * <code>room_action_click_invite_anchors = 1;</code>
     */
    public static final int room_action_click_invite_anchors_VALUE = 1;
    /**
     * <pre>
     * 邀请好友 - 点击
     * </pre>
     *
     * <code>room_action_click_invite_friends = 2;</code>
     */
    public static final int room_action_click_invite_friends_VALUE = 2;
    /**
     * <pre>
     * 召集粉丝 - 点击
     * </pre>
     *
     * <code>room_action_click_notify_followers = 3;</code>
     */
    public static final int room_action_click_notify_followers_VALUE = 3;
    /**
     * <pre>
     * 发送一个邀约 - 点击
     * </pre>
     *
     * <code>room_action_click_send_invitation = 4;</code>
     */
    public static final int room_action_click_send_invitation_VALUE = 4;
    /**
     * <pre>
     * 开始录音 - 点击
     * </pre>
     *
     * <code>room_action_click_start_record = 5;</code>
     */
    public static final int room_action_click_start_record_VALUE = 5;
    /**
     * <pre>
     * 暂停录制 - 点击
     * </pre>
     *
     * <code>room_action_click_pause_record = 6;</code>
     */
    public static final int room_action_click_pause_record_VALUE = 6;
    /**
     * <pre>
     * 继续录制 - 点击
     * </pre>
     *
     * <code>room_action_click_continue_record = 7;</code>
     */
    public static final int room_action_click_continue_record_VALUE = 7;
    /**
     * <pre>
     * 完成录制 - 点击
     * </pre>
     *
     * <code>room_action_click_finish_record = 8;</code>
     */
    public static final int room_action_click_finish_record_VALUE = 8;
    /**
     * <pre>
     * 发布 - 点击
     * </pre>
     *
     * <code>room_action_click_publish = 9;</code>
     */
    public static final int room_action_click_publish_VALUE = 9;
    /**
     * <pre>
     * 保存草稿 - 点击
     * </pre>
     *
     * <code>room_action_click_save_draft = 10;</code>
     */
    public static final int room_action_click_save_draft_VALUE = 10;
    /**
     * <pre>
     * 删除草稿 - 点击
     * </pre>
     *
     * <code>room_action_click_delete_draft = 11;</code>
     */
    public static final int room_action_click_delete_draft_VALUE = 11;
    /**
     * <pre>
     * 订阅 - 点击
     * </pre>
     *
     * <code>room_action_click_subscribe = 12;</code>
     */
    public static final int room_action_click_subscribe_VALUE = 12;
    /**
     * <pre>
     * 退出房间 - 点击
     * </pre>
     *
     * <code>room_action_click_exit_room = 13;</code>
     */
    public static final int room_action_click_exit_room_VALUE = 13;
    /**
     * <pre>
     * 点击折叠按钮
     * </pre>
     *
     * <code>room_action_click_fold_button = 14;</code>
     */
    public static final int room_action_click_fold_button_VALUE = 14;
    /**
     * <pre>
     * 点击头像
     * </pre>
     *
     * <code>room_action_click_avatar = 15;</code>
     */
    public static final int room_action_click_avatar_VALUE = 15;
    /**
     * <pre>
     * 头像曝光
     * </pre>
     *
     * <code>room_action_exposure_avatar = 16;</code>
     */
    public static final int room_action_exposure_avatar_VALUE = 16;
    /**
     * <pre>
     * 进入房间 - 点击
     * </pre>
     *
     * <code>room_action_click_enter_room = 17;</code>
     */
    public static final int room_action_click_enter_room_VALUE = 17;


    @Override
    public final int getNumber() {
      // UNRECOGNIZED cannot be turned back into a number. Any path that logs or serializes an
      // action read from the wire must filter it out first.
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
    public static WhRoomAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * The numbers run 0..17 without gaps. Anything else, including -1 and negative values, returns
     * null rather than UNRECOGNIZED. A new action needs a constant, a _VALUE field and a case
     * here, all with the same number, or it will decode as unknown.
     */
    public static WhRoomAction forNumber(int value) {
      switch (value) {
        // room_action_click_create_room is number 0, so an unset action field reads as a
        // create-room click. A report built without setting the action is indistinguishable from a
        // real one.
        case 0: return room_action_click_create_room;
        case 1: return room_action_click_invite_anchors;
        case 2: return room_action_click_invite_friends;
        case 3: return room_action_click_notify_followers;
        case 4: return room_action_click_send_invitation;
        case 5: return room_action_click_start_record;
        case 6: return room_action_click_pause_record;
        case 7: return room_action_click_continue_record;
        case 8: return room_action_click_finish_record;
        case 9: return room_action_click_publish;
        case 10: return room_action_click_save_draft;
        case 11: return room_action_click_delete_draft;
        case 12: return room_action_click_subscribe;
        case 13: return room_action_click_exit_room;
        case 14: return room_action_click_fold_button;
        case 15: return room_action_click_avatar;
        // room_action_exposure_avatar is an exposure rather than a click, but it shares the same
        // numbering. Only the number matters on the wire, not its position in the list.
        case 16: return room_action_exposure_avatar;
        case 17: return room_action_click_enter_room;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhRoomAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * This is the lookup the protobuf runtime uses when parsing. It shares forNumber's null for
     * unknown numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhRoomAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhRoomAction>() {
            @Override
            public WhRoomAction findValueByNumber(int number) {
              return WhRoomAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhRoomActionVerifier.instance;
    }
    private static final class WhRoomActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhRoomActionVerifier();
      /**
       * Accepts exactly 0..17. It delegates to forNumber so the two can never disagree.
       */
      @Override
      public boolean isInRange(int number) {
        return WhRoomAction.forNumber(number) != null;
      }
    };

    /**
     * The wire number given in the constructor. Never changed after construction.
     */
    private final int value;

    private WhRoomAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhRoomAction)
  }


}
