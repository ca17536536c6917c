/*
 * Converts between the wire numbers of the protobuf lite enum WhPlayerAction and its Java
 * constants. Lookups from the protobuf runtime pass through the value map or verifier, and old
 * callers use the deprecated valueOf, but all of them reach the switch in forNumber. The table is
 * contiguous from 0 to 17, and any other number gives null. UNRECOGNIZED stands for values that no
 * constant matches and throws if asked for its number. When a value is added, the constant, its
 * _VALUE field and its switch case must all carry the same number, or lookups and getNumber will
 * disagree.
 */
package com.tencent.wrbus.pb;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class WhPlayerActionOuterClass {
    private WhPlayerActionOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum WhPlayerAction implements Internal.EnumLite {
        /**
         * Number 0 is the proto3 default, so an unset field of this type reads back as
         * wh_player_action_invalid rather than as a real action.
         */
        wh_player_action_invalid(0),
        play(1),
        play_pre(2),
        play_next(3),
        add_shelf(4),
        open_menu(5),
        share_click(6),
        pause(7),
        rm_shelf(8),
        play_fast_forward(9),
        play_rewind(10),
        play_stop(11),
        go_reader(12),
        choose_voice(13),
        choose_speed(14),
        vote(15),
        timeoff(16),
        stop_timeoff(17),
        UNRECOGNIZED(-1);
        
        /**
         * Compile-time constants sorted by name, not by number, so the order of this list says
         * nothing about the wire order; e.g. stop_timeoff_VALUE is 17 and must match
         * stop_timeoff(17) above.
         */
        public static final int add_shelf_VALUE = 4;
        public static final int choose_speed_VALUE = 14;
        public static final int choose_voice_VALUE = 13;
        public static final int go_reader_VALUE = 12;
        public static final int open_menu_VALUE = 5;
        public static final int pause_VALUE = 7;
        public static final int play_VALUE = 1;
        public static final int play_fast_forward_VALUE = 9;
        public static final int play_next_VALUE = 3;
        public static final int play_pre_VALUE = 2;
        public static final int play_rewind_VALUE = 10;
        public static final int play_stop_VALUE = 11;
        public static final int rm_shelf_VALUE = 8;
        public static final int share_click_VALUE = 6;
        public static final int stop_timeoff_VALUE = 17;
        public static final int timeoff_VALUE = 16;
        public static final int vote_VALUE = 15;
        public static final int wh_player_action_invalid_VALUE = 0;
        /**
         * Exposes forNumber to the protobuf runtime through the EnumLiteMap interface; the map has
         * no state of its own, so it is shared by every caller.
         */
        private static final Internal.EnumLiteMap<WhPlayerAction> internalValueMap = new Internal.EnumLiteMap<WhPlayerAction>() {
            public WhPlayerAction findValueByNumber(int number) {
                return WhPlayerAction.forNumber(number);
            }
        };
        private final int value;

        /**
         * A single stateless instance is enough, held in the static field and handed out by
         * internalGetVerifier.
         */
        private static final class WhPlayerActionVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier verifier = new WhPlayerActionVerifier();

            private WhPlayerActionVerifier() {
            }

            /**
             * True for 0 through 17 only, e.g. 17 passes and 18 fails, since the check is just
             * whether forNumber finds a constant.
             */
            public boolean isInRange(int number) {
                return WhPlayerAction.forNumber(number) != null;
            }
        }

        @Deprecated
        public static WhPlayerAction valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Direct number-to-constant table; 18, -1 or any other unlisted value falls to the default
         * branch and returns null, never UNRECOGNIZED.
         */
        public static WhPlayerAction forNumber(int value) {
            switch (value) {
                case 0:
                    return wh_player_action_invalid;
                case 1:
                    return play;
                case 2:
                    return play_pre;
                case 3:
                    return play_next;
                case 4:
                    return add_shelf;
                case 5:
                    return open_menu;
                case 6:
                    return share_click;
                case 7:
                    return pause;
                case 8:
                    return rm_shelf;
                case 9:
                    return play_fast_forward;
                case 10:
                    return play_rewind;
                case 11:
                    return play_stop;
                case 12:
                    return go_reader;
                case 13:
                    return choose_voice;
                case 14:
                    return choose_speed;
                case 15:
                    return vote;
                case 16:
                    return timeoff;
                case 17:
                    return stop_timeoff;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<WhPlayerAction> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return WhPlayerActionVerifier.verifier;
        }

        private WhPlayerAction(int value) {
            this.value = value;
        }

        /**
         * Listed constants return their table number, e.g. choose_speed gives 14; UNRECOGNIZED
         * throws IllegalArgumentException instead of handing out -1.
         */
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
