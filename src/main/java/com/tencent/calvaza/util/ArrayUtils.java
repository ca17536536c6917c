/*
 * Static helpers that join arrays, iterables and queues into comma-separated strings of each
 * element's string form. Null or empty input yields an empty string.
 */
package com.tencent.calvaza.util;

import java.util.Queue;

public class ArrayUtils {
    public static String printArray(int[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            result.append(array[i]);
            // The separator is skipped after the last index, so {1, 2, 3} yields "1,2,3" and a
            // single element gets no comma.
            if (i != array.length - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public static String printArray(byte[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // Bytes are appended as signed decimal numbers, so a byte holding 0xFF prints as -1.
            result.append(array[i]);
            if (i != array.length - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public static String printArray(Iterable array) {
        if (array == null || !array.iterator().hasNext()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Unlike the array overloads, every element is followed by a comma, including the last, so
        // a list of a and b yields "a,b,".
        for (Object aArray : array) {
            result.append(aArray);
            result.append(",");
        }
        return result.toString();
    }

    public static String printObjectArray(Object[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            result.append(array[i]);
            if (i != array.length - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public static String printQueue(Queue queue) {
        if (queue == null || queue.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object runTask : queue) {
            // Each entry also ends in a comma here; the walk uses the queue's iterator and removes
            // nothing.
            builder.append(runTask.toString()).append(",");
        }
        return builder.toString();
    }
}
