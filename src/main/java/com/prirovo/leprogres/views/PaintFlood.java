package com.prirovo.leprogres.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The paint bucket: the 4-connected region of targetColor around the touched pixel, found once
 * in the bitmap given and kept as pixel runs, so it can be painted again on a replay after the
 * bitmap is gone.
 */
public class PaintFlood extends PaintObject {

    private static final long serialVersionUID = 1L;
    private int replacementColor;
    /** Runs of the region: y, first x, last x, three ints each. */
    private List<int[]> runs = new ArrayList<int[]>();

    public PaintFlood(Bitmap bitmap, int x, int y, int targetColor, int replacementColor) {
        this.replacementColor = replacementColor;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[width * height];
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        queue.add(new int[]{x, y});
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            int px = p[0];
            int py = p[1];
            if (px < 0 || py < 0 || px >= width || py >= height || seen[py * width + px]
                    || pixels[py * width + px] != targetColor) {
                continue;
            }
            int left = px;
            int right = px;
            while (left > 0 && !seen[py * width + left - 1] && pixels[py * width + left - 1] == targetColor) {
                left--;
            }
            while (right < width - 1 && !seen[py * width + right + 1] && pixels[py * width + right + 1] == targetColor) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                seen[py * width + i] = true;
            }
            runs.add(new int[]{py, left, right});
            // One seed for each stretch of the region in the rows above and below.
            for (int ny = py - 1; ny <= py + 1; ny += 2) {
                if (ny < 0 || ny >= height) {
                    continue;
                }
                boolean inStretch = false;
                for (int i = left; i <= right; i++) {
                    boolean open = !seen[ny * width + i] && pixels[ny * width + i] == targetColor;
                    if (open && !inStretch) {
                        queue.add(new int[]{i, ny});
                    }
                    inStretch = open;
                }
            }
        }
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
        paint.setColor(replacementColor);
        paint.setStyle(Paint.Style.FILL);
        for (int[] run : runs) {
            canvas.drawRect(run[1], run[0], run[2] + 1, run[0] + 1, paint);
        }
    }
}
