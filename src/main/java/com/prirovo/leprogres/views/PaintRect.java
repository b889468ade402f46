/*
 * A shape that fills a white rectangle from the canvas origin to its stored width and height.
 */
package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;

public class PaintRect extends PaintObject {

    private static final long serialVersionUID = 1L;
    private int width;
    private int height;
    
    public PaintRect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The rectangle is always filled white, with the passed paint.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Changes the color and style of the caller's paint, and those changes remain after draw
        // returns.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);
    }

}
