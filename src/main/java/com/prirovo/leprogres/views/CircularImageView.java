/*
 * Clips the image to the largest circle that fits the view and draws a ring of settable colour at
 * its edge. onDraw rebuilds the clip path for the current size on every draw, draws the image
 * inside it, and then draws the ring unclipped.
 */
package com.prirovo.leprogres.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown in a circle with a coloured ring; the ring colour marks the chosen avatar.
 */
public class CircularImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-side, so a 200 x 120 view gets a circle of radius 60 centred at
        // (100, 60).
        float radius = Math.min(cx, cy);
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restored before the ring is drawn, so the path does not clip the ring.
        canvas.restore();
        // Inset by half the stroke width so the whole stroke lies inside the circle. At density 2
        // the stroke is 8 wide and the ring's radius is 4 less.
        canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
    }
}
