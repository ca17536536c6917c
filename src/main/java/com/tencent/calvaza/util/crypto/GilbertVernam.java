/*
 * XORs bytes with a repeating key, so applying it twice restores the input and each decrypt method
 * just calls its encrypt twin; genKey makes random keys sized in 64-byte multiples.
 */
package com.tencent.calvaza.util.crypto;

import java.security.SecureRandom;
import java.util.Random;

public class GilbertVernam {
    public static void decrypt(byte[] buffer, int offset, int end, byte[] salt, int saltOffset) {
        encrypt(buffer, offset, end, salt, saltOffset);
    }

    // Transforms buffer[offset, end) in place; the salt position advances by one per byte
    public static void encrypt(byte[] buffer, int offset, int end, byte[] salt, int saltOffset) {
        // A null or empty key leaves the buffer unchanged.
        if (salt != null && salt.length != 0) {
            while (offset < end) {
                buffer[offset] = (byte) encrypt(buffer[offset], salt, saltOffset);
                offset++;
                saltOffset++;
            }
        }
    }

    public static byte[] genKey() {
        return genKey(64, 2048);
    }

    public static int decrypt(int value, byte[] salt, int saltOffset) {
        return encrypt(value, salt, saltOffset);
    }

    public static byte[] genKey(int min, int max) {
        Random random = new SecureRandom();
        int size = random.nextInt(max - min) + min;
        // Size is drawn from [min, max), rounded down to a multiple of 64 and never below 64; a
        // draw of 1000 gives 1000 - 40 = 960 bytes.
        byte bytes[] = new byte[Math.max(size - size % 64, 64)];
        random.nextBytes(bytes);
        return bytes;
    }

    public static int encrypt(int value, byte[] salt, int saltOffset) {
        // The key index shifts by one after each full pass: with a 64-byte key, offset 70 uses
        // index (70 + 1) % 64 = 7.
        return value ^ salt[(saltOffset + (saltOffset / salt.length)) % salt.length];
    }
}
