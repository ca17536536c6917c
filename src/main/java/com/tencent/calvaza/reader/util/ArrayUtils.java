/*
 * Static helpers that join elements into comma-separated strings, where null or empty input gives
 * an empty string. The array versions put commas only between elements, while printQueue and the
 * Iterable printArray add a comma after every element, including the last.
 */
package com.tencent.calvaza.reader.util;

import java.util.Queue;

public class ArrayUtils {

    public static String printArray(byte[] arr){
        if(arr == null || arr.length == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < arr.length; i++){
            // StringBuilder.append writes each number in decimal, so {1, -2} becomes "1,-2".
            sb.append(arr[i]);
            if(i != arr.length - 1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String printArray(int[] arr){
        if(arr == null || arr.length == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < arr.length; i++){
            sb.append(arr[i]);
            if(i != arr.length - 1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String printQueue(Queue queue){
        if(queue == null || queue.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object aQueue : queue) {
            // A null element makes toString throw NullPointerException, whereas printObjectArray
            // appends null elements as "null".
            sb.append(aQueue.toString());
            sb.append(",");
        }
        return sb.toString();
    }

    public static String printObjectArray(Object[] arr){
        if(arr == null || arr.length == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < arr.length; i++){
            sb.append(arr[i]);
            if(i != arr.length - 1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String printArray(Iterable arr) {
        // iterator() is called here and again by the loop, so the Iterable must allow more than
        // one pass.
        if (arr == null || !arr.iterator().hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object a : arr) {
            sb.append(a);
            sb.append(",");
        }
        return sb.toString();
    }
}
