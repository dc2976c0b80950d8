/*
 * Touch events fill path with grid points in the order passed, and onDraw paints segments between
 * them, a line to the finger while touching, and nine dots. The grid is a square of side
 * min(width, height) centred in the view. The locked flag gates touch input, and run() is both the
 * reset and the Runnable that clearPassword posts; removeCallbacks keeps an earlier delayed reset
 * from firing later.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 gesture grid, points numbered 0..8 row by row. When the finger lifts, the listener gets the
 * points passed in order as digits, e.g. "0125" for the top row and the centre, and input stays
 * closed until clearPassword. After markError, clearPassword waits a second so the red path is seen.
 */
public class LockPassWordView extends View implements Runnable {

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * How long a path marked wrong stays on screen before clearPassword resets it.
     */
    private static final long ERROR_SHOW_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> path = new ArrayList<Integer>();
    private OnCompleteListener listener;
    /**
     * When set, lines and passed dots are drawn red instead of green.
     */
    private boolean error;
    /**
     * Set when a path is reported; touches are ignored until run() clears it.
     */
    private boolean locked;
    /**
     * True between down and up or cancel; only then is the line to the finger drawn.
     */
    private boolean touching;
    private float fingerX;
    private float fingerY;

    public LockPassWordView(Context context) {
        this(context, null);
    }

    public LockPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void markError() {
        error = true;
        invalidate();
    }

    public void clearPassword() {
        // Cancels any pending reset, so repeated calls never stack resets; each error call starts
        // a fresh one-second wait.
        removeCallbacks(this);
        if (error) {
            postDelayed(this, ERROR_SHOW_MILLIS);
        } else {
            run();
        }
    }

    /** Clears the path and opens input again. */
    @Override
    public void run() {
        path.clear();
        error = false;
        locked = false;
        invalidate();
    }

    private float cell() {
        // Side of one grid cell, e.g. 100 for a 300x450 view.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Left margin (w - 3*cell)/2 plus the column centre: on a 300x450 view point 5 is in
        // column 2, so x = 0 + 100*2.5 = 250.
        return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        // Top margin (h - 3*cell)/2 plus the row centre: point 5 is in row 1, so y = 75 + 100*1.5
        // = 225 on a 300x450 view.
        return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but change nothing, so the finished path stays visible until reset.
        if (locked) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts a new path.
                path.clear();
                touching = true;
                // fall through: the point under the finger counts
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // A point is hit within 0.35 of a cell (35 px when the cell is 100). Centres
                    // are a full cell apart, so hit areas never overlap, and the contains check
                    // adds each point at most once. A point the finger skips between two events is
                    // not added.
                    if (!path.contains(i) && Math.hypot(fingerX - centerX(i), fingerY - centerY(i)) < cell() * 0.35f) {
                        path.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // An empty path, such as a tap between dots, reports nothing and leaves input
                // open.
                if (!path.isEmpty() && listener != null) {
                    StringBuilder password = new StringBuilder();
                    for (int point : path) {
                        password.append(point);
                    }
                    // locked is set before the callback, so a listener that calls clearPassword
                    // inside onComplete really reopens input.
                    locked = true;
                    listener.onComplete(password.toString());
                }
                break;
            // A cancelled gesture is discarded without a report.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                path.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineColor = error ? 0xFFF44E4A : 0xFF1AA48C;
        paint.setColor(lineColor);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), paint);
        }
        // The line from the last passed point follows the finger only while it is down.
        if (touching && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? lineColor : 0xFFBBBBBB);
            // Dots have a radius of 0.15 of a cell; passed ones take the line colour.
            canvas.drawCircle(centerX(i), centerY(i), cell() * 0.15f, paint);
        }
    }
}
