package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;

public class PaintRect extends PaintObject {

    private static final long serialVersionUID = 1L;
    private Rect rect;
    private Paint paint;
    
    public PaintRect(int width, int height) {
        rect = new Rect(0,0,width, height);
        paint = new Paint();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The passed paint is ignored. The rectangle is always filled white with its own paint.
     */
    @Override
    public void draw(Canvas canvas, Paint p_paint) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
    }

}
