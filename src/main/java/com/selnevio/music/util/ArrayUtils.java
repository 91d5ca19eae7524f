/*
 * Static helpers for object and int arrays: reflective creation of typed arrays, null-tolerant
 * emptiness and length checks, concatenation, linear index search, range copying with null
 * padding, and single-element insertion. concat builds its result through copyOfRange. Every
 * method that creates an array takes the component type from a class object or from the source
 * array's runtime class, so results keep the source's runtime type.
 */
package com.selnevio.music.util;

import java.lang.reflect.Array;

/**
 * Array related utils
 */
public class ArrayUtils {

    public static <T> T[] newArrayOfComponent(Class<T[]> arr, int capacity) {
        //noinspection unchecked
        return (T[])Array.newInstance(arr.getComponentType(), capacity);
    }

    public static <T> T[] newArrayOfType(Class<T> cls, int capacity) {
        //noinspection unchecked
        return (T[])Array.newInstance(cls, capacity);
    }

    public static <T> boolean isEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }

    public static <T> int safeLength(T[] arr) {
        return arr == null ? 0 : arr.length;
    }

    public static <T> T[] concat(T[] src, T[] app) {
        if (isEmpty(src)) {
            // When one side is null or empty, the other array itself is returned rather than a
            // copy, so the caller shares it with the argument.
            return app;
        } else if (isEmpty(app)) {
            return src;
        } else {
            // copyOfRange pads past the end of src with nulls. For src length 3 and app length 2,
            // target has length 5, and slots 3 and 4 stay null until the copy below fills them.
            T[] target = copyOfRange(src, 0, src.length + app.length);
            System.arraycopy(
                app,
                0,
                target, src.length, app.length
            );
            return target;
        }
    }

    public static int indexOfInt(int[] arr, int v, int start) {
        // A null or empty array answers -1 before start is checked, so any start is accepted in
        // that case.
        if (arr == null || arr.length == 0) return -1;
        if (start < 0 || start >= arr.length) {
            throw new ArrayIndexOutOfBoundsException("indexOf start(" + start + ") >= length(" + arr.length + ")");
        }
        int i = start;
        while (i < arr.length) {
            if (arr[i] == v) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static <T> int indexOfRef(T[] arr, T v, int start) {
        if (isEmpty(arr)) return -1;
        if (v == null) throw new IllegalArgumentException();
        if (start < 0 || start >= arr.length) {
            throw new ArrayIndexOutOfBoundsException("indexOf start(" + start + ") >= length(" + arr.length + ")");
        }
        int i = start;
        while (i < arr.length) {
            // Matches by identity (==), not equals(), so an equal but distinct object is not
            // found.
            if (arr[i] == v) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static <T> T[] copyOfRange(T[] arr, int start, int end) {
        if (start > end) throw new IllegalArgumentException();

        int len = safeLength(arr);
        // A null or empty array has len 0, so every start throws here. end may exceed len.
        if (start < 0 || start >= len) throw new ArrayIndexOutOfBoundsException("copyOfRange start >= length");
        int newSize = end - start;
        // Only existing elements are copied: arr length 4, start 1, end 6 gives newSize 5 and
        // before 3, and the last two slots stay null.
        int before = Math.min(newSize, len - start);
        //noinspection unchecked
        T[] result = (T[]) Array.newInstance(arr.getClass().getComponentType(), newSize);
        System.arraycopy(arr, start, result, 0, before);
        return result;
    }

    /**
     * insert an element at some index
     */
    public static <T> T[] insertAt(T[] arr, int index, T item) {
        //noinspection unchecked
        T[] result = (T[]) Array.newInstance(arr.getClass().getComponentType(), arr.length + 1);
        for (int i = 0; i < result.length;i++) {
            // Example: arr [a, b], index 1, item x gives [a, x, b].
            if (i < index) {
                result[i] = arr[i];
            } else if (i == index) {
                result[i] = item;
            } else {
                result[i] = arr[i - 1];
            }
        }
        return result;
    }

    public static void createSampleArrays(String[] sample) {
        // Both calls yield a String array of length 10, one from the array class's component type
        // and one from the element class.
        String[] arr = ArrayUtils.newArrayOfComponent(String[].class, 10);
        String[] arr2 = ArrayUtils.newArrayOfType(String.class, 10);
    }

}
