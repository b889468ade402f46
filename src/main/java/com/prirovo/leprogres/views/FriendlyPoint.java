package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A point of a stroke after its first: drawn as a line from the previous point, so a fast move
 * leaves no gaps.
 */
public class FriendlyPoint extends Point {

    private static final long serialVersionUID = 1L;
    private Point previous;

    public FriendlyPoint(float x, float y, int color, Point previous, int width) {
        super(x, y, color, width);
        this.previous = previous;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(previous.x, previous.y, x, y, paint);
    }
}
