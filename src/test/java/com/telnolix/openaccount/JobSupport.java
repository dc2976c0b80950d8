package com.telnolix.openaccount;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Shared steps of the job tests (issue 6). */
final class JobSupport {

    private JobSupport() {
    }

    /** Draws the points (digits 0..8 of the 3x3 grid) with one finger, as a user does. */
    static void draw(View grid, String points) {
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float x = 0, y = 0;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            int p = points.charAt(i) - '0';
            x = (grid.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
            y = (grid.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
