/*
 * A single boolean holds the state. onTouchEvent decides the new state only when the finger lifts,
 * from the horizontal distance since it went down, and onDraw paints the track and knob from that
 * boolean. onMeasure asks for 52 by 30 dp unless the parent sets the size.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch. A tap toggles it and a sideways slide sets it to the side slid to; each change
 * by the user is reported with status 0 (off) or 1 (on). setStatus does not report.
 */
public class SlideSwitch extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SlideSwitch obj, int status);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private float downX;
    private OnSwitchChangedListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void setStatus(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up matter; moves are ignored, so the knob does not follow the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Past the touch slop the direction decides, right meaning on and left off; within it
            // the gesture is a tap and toggles. With a 16 px slop, dx = -40 turns it off and dx =
            // 5 toggles it.
            boolean to = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ? dx > 0 : !on;
            // No change means no callback: sliding right while already on does nothing.
            if (to != on) {
                setStatus(to);
                if (listener != null) {
                    // Reported after setStatus, so on already holds the new value.
                    listener.onSwitchChanged(this, on ? 1 : 0);
                }
            }
        }
        // Claims every event, so the view receives the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 52x30 dp default unless the spec demands otherwise; at density 2
        // that is 104x60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(on ? 0xFF1AA48C : 0xFFCCCCCC);
        // A corner radius of half the height makes the track pill-shaped.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob is a circle inset 2 px, sitting at the right end when on and the left end when
        // off.
        canvas.drawCircle(on ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
