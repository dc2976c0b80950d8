/*
 * Stores colours and text in fields and rebuilds the whole shape from the current size on every
 * onDraw. The setters only store values and call invalidate, so any change shows on the next draw.
 */
package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner ribbon: a triangle filling the top-left half of the view, with a short text drawn along
 * its diagonal.
 */
public class ColorTriangle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    /**
     * Default fill until setTriangleColor is called; text colour and size start at zero until
     * setText.
     */
    private int triangleColor = 0xFFF44E4A;
    private String text;
    private int textColor;
    private float textSize;

    public ColorTriangle(Context context) {
        super(context);
    }

    public ColorTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriangleColor(int color) {
        triangleColor = color;
        invalidate();
    }

    /** textSize is in pixels. */
    public void setText(String text, int textColor, float textSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is rebuilt every draw because the view size can change; reset drops the
        // previous outline.
        triangle.reset();
        // Vertices (0,0), (w,0), (0,h): on a 100x100 view this fills the half above the diagonal
        // from the top-right to the bottom-left corner.
        triangle.moveTo(0, 0);
        triangle.lineTo(w, 0);
        triangle.lineTo(0, h);
        triangle.close();
        paint.setColor(triangleColor);
        canvas.drawPath(triangle, paint);
        // No text until setText, and setText(null, ...) removes it again.
        if (text != null) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // save and restore keep the rotation from affecting anything drawn after this view.
            canvas.save();
            // Rotating by -45 degrees about (0.3w, 0.3h) lays the text parallel to the hypotenuse;
            // on a 100x100 view the pivot (30,30) lies inside the triangle.
            canvas.rotate(-45, w * 0.3f, h * 0.3f);
            // Moves the baseline down by a third of the text size, e.g. 30 px text sits on y =
            // 0.3h + 10.
            canvas.drawText(text, w * 0.3f, h * 0.3f + textSize / 3, paint);
            canvas.restore();
        }
    }
}
