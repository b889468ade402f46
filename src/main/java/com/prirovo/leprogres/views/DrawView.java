/*
 * A finger-drawing pad that records each operation on a stack and paints it into an off-screen
 * bitmap. Touch events add strokes of points or flood fills and draw each one straight onto the
 * bitmap through mCanvas; onDraw then copies that bitmap to the screen. Index 0 of the stack is a
 * white background rectangle made at first layout. Undo, detach and state restore set isFullDraw,
 * so the next draw replays the whole stack onto the bitmap. SavedState carries the tool settings
 * across recreation, while the stack itself travels through the application object.
 */
package com.prirovo.leprogres.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.ui.DrawingFragment;

import java.util.Stack;

public class DrawView extends SurfaceView implements View.OnTouchListener {

    /**
     * Colour used by new strokes; the eraser sets it to white.
     */
    private int strokeColor;
    private int selectedColor;
    /**
     * Width given to new points, set per tool by setDrawingObject or directly by changeWidth.
     */
    private int strokeWidth;
    private Paint paint = new Paint();
    /**
     * Holds the finished picture, and mCanvas draws into it. Both are null until the first layout,
     * and the bitmap is null again after detach.
     */
    private Bitmap mDrawingBitmap;
    private Canvas mCanvas;

    private static final int BRUSH_WIDTH = 20;
    private static final int MARKER_WIDTH = 15;
    private static final int PENCIL_WIDTH = 7;
    private static final int ERASOR_WIDTH = 30;

    private DrawingObject mDrawingObject = DrawingObject.PENCIL;
    private PaintCircles paintCircles;
    /**
     * Replay order runs from bottom to top. Undo never removes the bottom entry, so the size is 1
     * when nothing has been drawn.
     */
    private Stack<PaintObject> drawingStack = new Stack<PaintObject>();
    private DrawingFragment drawingFragment;
    private View undoButton;
    /**
     * When true, onDraw repaints every stack entry before showing the bitmap; it stays true until
     * the next touch event resets it.
     */
    private boolean isFullDraw;


    public enum DrawingObject {
        ERASOR,
        PAINT_BUCKET,
        PENCIL,
        BRUSH,
        MARKER
    }

    // This constructor is only called if we programmatically inflate the view.
    // It won't be called for XML-inflated.
    public DrawView(Context context) {
        super(context);
        init();
    }

    // This is the constructor that will be called when we create
    // our Activity with the XML layout.
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // This third constructor is for layouts that have "styles".
    public DrawView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {

        // strokeColor is the colour strokes use. selectedColor keeps the palette choice, so the
        // eraser can paint white and another tool can restore the colour.
        strokeColor = Color.BLACK;
        selectedColor = strokeColor;
        strokeWidth = PENCIL_WIDTH;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        paint.setAntiAlias(true);
        setDrawingCacheEnabled(false);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mDrawingBitmap == null) {
                    // The bitmap takes the view size at this first layout; RGB_565 has no alpha
                    // channel.
                    mDrawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                    mCanvas = new Canvas(mDrawingBitmap);

                    PaintObject whiteRect = new PaintRect(getWidth(), getHeight());
                    // The white rectangle goes onto the new bitmap before anything else is drawn
                    // on it.
                    whiteRect.draw(mCanvas, paint);
                    // The background goes to the bottom so strokes restored from saved state stay
                    // above it. A restored or reattached stack already holds one: it is replaced by
                    // one of the new size.
                    if (drawingStack.size() == 0) {
                        drawingStack.add(whiteRect);
                    } else if (drawingStack.get(0) instanceof PaintRect) {
                        drawingStack.set(0, whiteRect);
                    } else {
                        drawingStack.add(0, whiteRect);
                    }
                }
            }
        });

    }

    public void setDrawingFragment(DrawingFragment drawingFragment) {
        this.drawingFragment = drawingFragment;
    }


    public void forceRedraw(Point point) {
        // Only a 200 × 200 square around the point is redrawn; for example, a point at (50, 300)
        // invalidates Rect(-50, 200, 150, 400).
        invalidate(new Rect((int) point.x - 100, (int) point.y - 100, (int) point.x + 100, (int) point.y + 100));
    }

    public void changeWidth(int width) {
        strokeWidth = width;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Replay starts from the background entry at index 0 and then draws the remaining
        // operations over it in stack order.
        if (isFullDraw) {
            int size = drawingStack.size();

            for (int i = 0; i < size; i++) {
                PaintObject paintObject = drawingStack.get(i);
                paintObject.draw(mCanvas, paint);
                canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
            }

        } else {
            canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move only extends a stroke that already has a point. After undo paintCircles is
            // null and after restore it is empty, so moves are ignored until a new press.
            if (paintCircles != null && paintCircles.getPoints().size() > 0) {
                if (mDrawingObject != DrawingObject.PAINT_BUCKET) {
                    // Each new point is given the stroke's previous point along with its own
                    // position, colour and width.
                    FriendlyPoint point = new FriendlyPoint(ev.getX(), ev.getY(), strokeColor, paintCircles.getPoints().get(paintCircles.getPoints().size() - 1), strokeWidth);
                    point.draw(mCanvas, paint);
                    paintCircles.add(point);
                    forceRedraw(point);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Any press, even with the paint bucket, enables the undo button.
            if (undoButton != null) {
                undoButton.setEnabled(true);
            }
            if (mDrawingObject != DrawingObject.PAINT_BUCKET) {
                paintCircles = new PaintCircles();
                Point point = new Point(ev.getX(), ev.getY(), strokeColor, strokeWidth);
                point.draw(mCanvas, paint);
                paintCircles.add(point);
                // The stroke goes on the stack at the press, so the points that later moves add
                // are already part of the undo history.
                drawingStack.add(paintCircles);
                forceRedraw(point);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The fill runs on release, at the touched pixel, and uses selectedColor rather than
            // strokeColor.
            if (mDrawingObject == DrawingObject.PAINT_BUCKET) {
                boolean is_touch_same_color = false;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // A release off the pad fills nothing.
                if (!is_touch_same_color && x >= 0 && y >= 0 && x < mDrawingBitmap.getWidth() && y < mDrawingBitmap.getHeight()) {
                    // The colour at the touched pixel is passed to PaintFlood together with the
                    // bitmap and selectedColor.
                    int touchPixel = mDrawingBitmap.getPixel(x, y);
                    PaintFlood paintFlood = new PaintFlood(mDrawingBitmap, (int) ev.getX(), (int) ev.getY(), touchPixel, selectedColor);
                    paintFlood.draw(mCanvas, paint);
                    // The fill is drawn and then pushed like a stroke, so one undo removes it.
                    drawingStack.add(paintFlood);
                    invalidate();
                }
            }

        }
        // Any touch, including a move, ends full replay, so the next draw only copies the bitmap.
        isFullDraw = false;
        return true;
    }


    /**
     * The eraser keeps drawing white, and the bucket reads selectedColor when it fills, so only
     * the three stroke tools take the new colour at once.
     */
    public void setDrawingColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (mDrawingObject == DrawingObject.PENCIL || mDrawingObject == DrawingObject.MARKER || mDrawingObject == DrawingObject.BRUSH) {
            strokeColor = this.selectedColor;
        }
    }

    public void setDrawingObject(DrawingObject drawingObject) {
        mDrawingObject = drawingObject;
        // Resetting strokeColor here undoes the eraser's white when another tool is picked; the
        // paint bucket keeps the previous width.
        strokeColor = selectedColor;
        if (mDrawingObject == DrawingObject.PENCIL) {
            strokeWidth = PENCIL_WIDTH;
        } else if (mDrawingObject == DrawingObject.BRUSH) {
            strokeWidth = BRUSH_WIDTH;
        } else if (mDrawingObject == DrawingObject.MARKER) {
            strokeWidth = MARKER_WIDTH;
        } else if (mDrawingObject == DrawingObject.ERASOR) {
            strokeColor = Color.WHITE;
            strokeWidth = ERASOR_WIDTH;
        }

    }

    public boolean undoDrawingOperation() {
        boolean undone = true;
        // With a stack of background, stroke and fill, undo pops the fill and the next draw
        // replays the background and the stroke. With only the background left, nothing is popped
        // and false is returned.
        if (drawingStack.size() > 1) {
            isFullDraw = true;
            // Dropping the current stroke makes later ACTION_MOVE events ignored until the
            // next ACTION_DOWN.
            paintCircles = null;
            drawingStack.pop();
            invalidate();
        } else {
            if (undoButton != null) {
                // Here the stack holds at most the background, so the button is disabled.
                undoButton.setEnabled(drawingStack.size() > 1);
            }
            undone = false;
        }
        return undone;
    }

    public boolean isDrawSomething() {
        // True once anything beyond the background is on the stack.
        return drawingStack.size() > 1;
    }

    public void setUndoButton(View undoButton) {
        this.undoButton = undoButton;
    }

    /*
     *
     * Free up drawing bitmap memory.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is unusable after this: a reattach makes a new one on its first layout and
        // replays the stack onto it.
        if (mDrawingBitmap != null) {
            mDrawingBitmap.recycle();
            mDrawingBitmap = null;
            isFullDraw = true;
        }
    }

    /**
     * Saved state wrapper class defined for {@link #onSaveInstanceState()} and {@link #onRestoreInstanceState(Parcelable)}.
     */
    protected static class SavedState extends BaseSavedState {
        private int strokeColor;
        private int strokeWidth;
        private Stack<PaintObject> drawingStack = null;
        private int selectedColor;
        private boolean isFullDraw;
        private DrawingObject mDrawingObject = DrawingObject.PENCIL;
        private DrawingFragment drawingFragment;

        /**
         * Constructor called from {@link DrawView#onSaveInstanceState()}
         */

        public SavedState(Parcelable superState, DrawingFragment drawingFragment, Stack<PaintObject> drawingStack, int strokeColor, int strokeWidth, int selectedColor, boolean isFullDraw, DrawingObject drawingObject) {
            super(superState);
            this.drawingStack = drawingStack;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.selectedColor = selectedColor;
            this.isFullDraw = isFullDraw;
            this.mDrawingObject = drawingObject;
            this.drawingFragment = drawingFragment;

        }

        /**
         * Constructor called from {@link #CREATOR}
         */

        private SavedState(Parcel in) {
            super(in);
            // The drawing stack is handed over through the application instead of the parcel.
            drawingStack = NewsOMeticApplication.getInstance().getDrawingStack();
            if (drawingStack == null) {
                drawingStack = new Stack<PaintObject>();
            }
            // Clearing the slot means each stored stack is taken by one restore only; a later read
            // without a new write gets an empty stack.
            NewsOMeticApplication.getInstance().setDrawingStack(null);
            // Reads must follow the order writeToParcel writes: stroke colour, stroke width,
            // selected colour, the flag as 1 or 0, then the tool's ordinal.
            strokeColor = in.readInt();
            strokeWidth = in.readInt();
            selectedColor = in.readInt();
            isFullDraw = in.readInt() == 1;
            // The tool is stored by its ordinal, so it maps back by position in
            // DrawingObject.values().
            mDrawingObject = DrawingObject.values()[in.readInt()];

        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            // The stack object itself is placed on the application rather than written to the
            // parcel; a second write before a read replaces it.
            NewsOMeticApplication.getInstance().setDrawingStack(drawingStack);
            destination.writeInt(strokeColor);
            destination.writeInt(strokeWidth);
            destination.writeInt(selectedColor);
            destination.writeInt(isFullDraw ? 1 : 0);
            destination.writeInt(mDrawingObject.ordinal());
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Saves the state of {@link DrawView}
     */

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState, drawingFragment, drawingStack, strokeColor, strokeWidth, selectedColor, isFullDraw, mDrawingObject);
        return ss;
    }

    /**
     * Restore the state of {@link DrawView}
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // A missing stack is replaced by an empty one.
        drawingStack = ss.drawingStack == null ? new Stack<PaintObject>() : ss.drawingStack;
        strokeColor = ss.strokeColor;
        strokeWidth = ss.strokeWidth;
        selectedColor = ss.selectedColor;
        // The saved flag is ignored, and restore always replays the stack on the next draw.
        isFullDraw = true;
        mDrawingObject = ss.mDrawingObject;
        // The empty stroke keeps move events ignored until the next press starts a real one.
        paintCircles = new PaintCircles();
    }

}
