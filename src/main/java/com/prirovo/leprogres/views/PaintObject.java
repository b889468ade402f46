/*
 * Base type for shapes that can be parcelled or serialized and that draw themselves with a
 * caller-supplied paint.
 */
package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class PaintObject implements Parcelable, Serializable {
    public abstract void draw(Canvas canvas, Paint paint);

    private static final long serialVersionUID = 1L;
}
