/*
 * start() makes a new ValueAnimator from 0 to number on every run. This view is its update
 * listener and formats each frame, and an anonymous end listener clears running and calls the
 * EndListener. withNumber and setDuration return this for chaining, and they affect only the next
 * start.
 */
package com.jalrovex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Counts the shown number up from 0 to the one given to withNumber. isRunning is true until the end,
 * where the end listener is called.
 */
public class RiseNumberTextView extends TextView implements ValueAnimator.AnimatorUpdateListener {

    public interface EndListener {
        void onEndFinish();
    }

    /**
     * Two decimals with grouping: 1234.5 shows as "1,234.50", 0 as "0.00".
     */
    private final DecimalFormat format = new DecimalFormat("#,##0.00");
    private float number;
    /**
     * Default run time in milliseconds, used by start unless setDuration changes it.
     */
    private long duration = 1000;
    private boolean running;
    private EndListener endListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setOnEnd(EndListener endListener) {
        this.endListener = endListener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // A second start while running does nothing, so animators never overlap.
        if (running) {
            return;
        }
        running = true;
        // A negative number makes the count run down from 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number).setDuration(duration);
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // running is cleared before the callback, so an EndListener may call start again.
                running = false;
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is a boxed Float, which DecimalFormat formats as a Number.
        setText(format.format(animation.getAnimatedValue()));
    }
}
