/*
 * Holds one stroke's points and draws them in the order they were added, each point drawing itself
 * with the shared Paint.
 */
package com.prirovo.leprogres.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its points in the order they were touched, undone as a whole.
 */
public class PaintCircles extends PaintObject {

    private static final long serialVersionUID = 1L;
    /**
     * Drawing follows add order, so later points paint over earlier ones.
     */
    private List<Point> points = new ArrayList<Point>();

    public void add(Point point) {
        points.add(point);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in the next draw.
     */
    public List<Point> getPoints() {
        return points;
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
        for (Point point : points) {
            point.draw(canvas, paint);
        }
    }
}
