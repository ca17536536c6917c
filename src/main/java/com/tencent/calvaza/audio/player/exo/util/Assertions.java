/*
 * Static precondition checks that throw IllegalStateException, IllegalArgumentException or
 * NullPointerException when a condition does not hold.
 */
package com.tencent.calvaza.audio.player.exo.util;

/**
 * State checks of the audio pipeline: a failed check throws IllegalStateException.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * The message object is turned into text only when the check fails.
     */
    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Returns the reference so the check can sit inside an expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
