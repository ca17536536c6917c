/*
 * Defines a protobuf enum of thirteen item kinds numbered 0 through 12 with no gaps, and
 * UNRECOGNIZED for any other wire number. Number-to-constant lookup lives only in forNumber;
 * valueOf, internalValueMap and ItemTypeVerifier each call it. Adding a constant therefore needs a
 * new case there as well as a _VALUE field. getNumber is the reverse path and rejects
 * UNRECOGNIZED.
 */
package com.tencent.wrbus.pb;

public final class ItemTypeOuterClass {
  private ItemTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum ItemType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>item_type_invalid = 0;</code>
     */
    item_type_invalid(0),
    /**
     * <code>mp = 1;</code>
     */
    mp(1),
    /**
     * <code>book = 2;</code>
     */
    book(2),
    /**
     * <code>audio = 3;</code>
     */
    audio(3),
    /**
     * <code>video = 4;</code>
     */
    video(4),
    /**
     * <code>album = 5;</code>
     */
    album(5),
    /**
     * <code>navigate = 6;</code>
     */
    navigate(6),
    /**
     * <code>track = 7;</code>
     */
    track(7),
    /**
     * <code>category = 8;</code>
     */
    category(8),
    /**
     * <code>user = 9;</code>
     */
    user(9),
    /**
     * <code>live = 10;</code>
     */
    live(10),
    /**
     * <code>tag = 11;</code>
     */
    tag(11),
    /**
     * <code>room = 12;</code>
     */
    room(12),
    /**
     * forNumber never returns this constant; a caller that gets null back can use it instead. Its
     * -1 must not be read through getNumber.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>item_type_invalid = 0;</code>
     */
    public static final int item_type_invalid_VALUE = 0;
    /**
     * <code>mp = 1;</code>
     */
    public static final int mp_VALUE = 1;
    /**
     * <code>book = 2;</code>
     */
    public static final int book_VALUE = 2;
    /**
     * <code>audio = 3;</code>
     */
    public static final int audio_VALUE = 3;
    /**
     * <code>video = 4;</code>
     */
    public static final int video_VALUE = 4;
    /**
     * <code>album = 5;</code>
     */
    public static final int album_VALUE = 5;
    /**
     * <code>navigate = 6;</code>
     */
    public static final int navigate_VALUE = 6;
    /**
     * <code>track = 7;</code>
     */
    public static final int track_VALUE = 7;
    /**
     * <code>category = 8;</code>
     */
    public static final int category_VALUE = 8;
    /**
     * <code>user = 9;</code>
     */
    public static final int user_VALUE = 9;
    /**
     * <code>live = 10;</code>
     */
    public static final int live_VALUE = 10;
    /**
     * <code>tag = 11;</code>
     */
    public static final int tag_VALUE = 11;
    /**
     * <code>room = 12;</code>
     */
    public static final int room_VALUE = 12;


    @java.lang.Override
    public final int getNumber() {
      // For example, video.getNumber() returns 4, while UNRECOGNIZED throws
      // IllegalArgumentException.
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
    public static ItemType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * The switch covers 0 to 12 in order; for example, 12 gives room, while 13, -1 or any other
     * number outside that range gives null.
     */
    public static ItemType forNumber(int value) {
      switch (value) {
        case 0: return item_type_invalid;
        case 1: return mp;
        case 2: return book;
        case 3: return audio;
        case 4: return video;
        case 5: return album;
        case 6: return navigate;
        case 7: return track;
        case 8: return category;
        case 9: return user;
        case 10: return live;
        case 11: return tag;
        case 12: return room;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<ItemType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lets the runtime look constants up by number through the same switch as forNumber, so the
     * two cannot disagree.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ItemType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ItemType>() {
            @java.lang.Override
            public ItemType findValueByNumber(int number) {
              return ItemType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return ItemTypeVerifier.INSTANCE;
    }

    /**
     * Accepts exactly the numbers forNumber knows, 0 through 12. isInRange(13) is false because
     * forNumber returns null for it.
     */
    private static final class ItemTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new ItemTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return ItemType.forNumber(number) != null;
            }
          };

    /**
     * Set once by the private constructor from each constant's argument; UNRECOGNIZED holds -1.
     */
    private final int value;

    private ItemType(int value) {
      this.value = value;
    }

  }

}
