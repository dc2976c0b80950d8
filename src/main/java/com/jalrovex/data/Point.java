/*
 * Mutable 2D point with float coordinates and public mode and flags ints, where mode starts at 0,
 * the value of TYPE_NONE.
 */
package com.jalrovex.data;

public final class Point {
    public static int TYPE_NONE   = 0;
    public static int TYPE_SINGLE = 1;
    public static int TYPE_DOUBLE = 2;
    public int        mode        = 0;
    public float      x;
    public float      y;
    public int        flags       = 0;

    public Point() {
        // do nothing
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
