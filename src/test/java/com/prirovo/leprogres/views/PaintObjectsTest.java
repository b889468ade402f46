/*
 * Builds drawings as a stack of PaintObject items with a PaintRect background at the bottom.
 * replay draws the stack in order onto a fresh 100 by 100 bitmap with one shared Paint. The tests
 * then read pixels to check stroke edges and width and how far a bucket fill spreads. They also
 * check that the same picture comes back after Java serialization, after the fill's source bitmap
 * is recycled, and after popping the last item.
 */
package com.prirovo.leprogres.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prirovo.leprogres.HostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

/** The drawing pad's strokes and bucket fill, drawn and replayed as DrawView does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintObjectsTest extends HostTest {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Iterating a Stack runs bottom to top, in push order, so the background rect is drawn first
     * and later items cover it. Each call starts from a new bitmap, so nothing from an earlier
     * replay survives. RGB_565 has no alpha, and pure white, black and red read back as exactly
     * the Color constants.
     */
    private Bitmap replay(Stack<PaintObject> stack) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        for (PaintObject object : stack) {
            object.draw(canvas, paint);
        }
        return bitmap;
    }

    /** A square stroke from (20,20) to (80,80), touched only at its corners. */
    private PaintCircles square(int color) {
        PaintCircles stroke = new PaintCircles();
        float[][] corners = {{20, 20}, {80, 20}, {80, 80}, {20, 80}, {20, 20}};
        // Only the first point is a plain Point. Each later FriendlyPoint is given the previous
        // point, chaining the corners in order. The fifth entry repeats the first corner, which
        // closes the square.
        Point last = new Point(20, 20, color, 7);
        stroke.add(last);
        for (int i = 1; i < corners.length; i++) {
            last = new FriendlyPoint(corners[i][0], corners[i][1], color, last, 7);
            stroke.add(last);
        }
        return stroke;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStrokeJoinsItsPointsAtItsWidth() throws Exception {
        Stack<PaintObject> stack = new Stack<>();
        stack.add(new PaintRect(100, 100));
        stack.add(square(Color.BLACK));
        Bitmap bitmap = replay(stack);

        // Five points: the start plus the four later corners.
        assertEquals(5, ((PaintCircles) stack.peek()).getPoints().size());
        // Between the touched corners the edges are continuous and about 7 px wide.
        assertEquals(Color.BLACK, bitmap.getPixel(50, 20));
        // (80,52) lies midway down the right edge, well away from any corner.
        assertEquals(Color.BLACK, bitmap.getPixel(80, 52));
        // The top edge runs along y 20. y 22 lies within a band about 7 px wide (roughly 16.5 to
        // 23.5), while y 26 below and y 14 above lie outside it.
        assertEquals(Color.BLACK, bitmap.getPixel(50, 22));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 26));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 14));

        // The stack goes through Java serialization, as PaintObject offers, and replays the same.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every object in the stack, and the points inside the strokes, must be Serializable, or
        // writeObject throws NotSerializableException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(stack);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // readObject returns Object, hence the unchecked cast suppressed on the method.
            bitmap = replay((Stack<PaintObject>) in.readObject());
        }
        assertEquals(Color.BLACK, bitmap.getPixel(50, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 26));
    }

    @Test
    public void theBucketFillsTheClosedRegionOnlyAndReplaysWithoutItsBitmap() {
        Stack<PaintObject> stack = new Stack<>();
        stack.add(new PaintRect(100, 100));
        stack.add(square(Color.BLACK));
        Bitmap bitmap = replay(stack);
        Canvas canvas = new Canvas(bitmap);

        // Seeds at (50,50) inside the square, passing that pixel's current colour and red as the
        // fill colour.
        PaintFlood flood = new PaintFlood(bitmap, 50, 50, bitmap.getPixel(50, 50), Color.RED);
        // Drawn onto the live bitmap first, then pushed so that later replays repeat it.
        flood.draw(canvas, paint);
        stack.add(flood);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // (26,74) is inside, just clear of the bottom-left corner's stroke. (20,50) sits on the
        // left edge and stays black, so the fill stops at the stroke. (5,5) and (90,50) are
        // outside and stay white.
        assertEquals(Color.RED, bitmap.getPixel(26, 74));
        assertEquals(Color.BLACK, bitmap.getPixel(20, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        assertEquals(Color.WHITE, bitmap.getPixel(90, 50));

        // After recreation the bitmap is gone; the replayed stack fills the same region.
        bitmap.recycle();
        // The source bitmap is recycled, so this replay cannot depend on reading pixels from it.
        Bitmap replayed = replay(stack);
        assertEquals(Color.RED, replayed.getPixel(50, 50));
        assertEquals(Color.WHITE, replayed.getPixel(90, 50));

        // Undo drops the fill and nothing else.
        stack.pop();
        replayed = replay(stack);
        // The centre is white again while the left edge is still black.
        assertEquals(Color.WHITE, replayed.getPixel(50, 50));
        assertEquals(Color.BLACK, replayed.getPixel(20, 50));
    }
}
