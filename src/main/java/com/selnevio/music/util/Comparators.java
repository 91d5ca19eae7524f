/*
 * Three-way comparisons for primitive numbers that return negative, zero or positive.
 */
package com.selnevio.music.util;

public class Comparators {

    public static int compareFloats(float i1, float i2) {
        // Float.compare orders NaN above every other value and -0.0 below 0.0, unlike the <
        // operator.
        return Float.compare(i1, i2);
    }

    public static int compareDoubles(double i1, double i2) {
        return Double.compare(i1, i2);
    }

    public static int compareIntLong(int i1, long i2) {
        // The int is widened to long before comparing, so nothing overflows and the result is
        // exactly -1, 0 or 1.
        return i1 < i2 ? -1 : ((i1 == i2) ? 0 : 1);
    }

    public static int compareLongs(long i1, long i2) {
        return i1 < i2 ? -1 : ((i1 == i2) ? 0 : 1);
    }

}
