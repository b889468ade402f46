package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

/**
 * One touch of a stroke: a filled dot as wide as the tool, in the stroke's colour.
 */
public class Point extends PaintObject {

    private static final long serialVersionUID = 1L;
    public float x;
    public float y;
    protected int color;
    protected int width;

    public Point(float x, float y, int color, int width) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, width / 2f, paint);
    }
}
