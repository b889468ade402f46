package com.prirovo.leprogres.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Starts a drag from a DragSource, moves the dragged view with the finger and, on release, hands
 * the source the child of the drop area under the finger. The DragListener hears the start and
 * the end of every drag.
 */
public class DragController {

    private final ViewGroup mDropArea;
    private DragListener mListener;
    private DragSource mSource;
    private View mDragView;
    private float mDownX, mDownY;

    public DragController(ViewGroup dropArea) {
        mDropArea = dropArea;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    /**
     * Starts dragging v for source, unless the source refuses.
     */
    public void startDrag(View v, DragSource source, Object info, int dragAction) {
        if (!source.allowDrag()) {
            return;
        }
        mSource = source;
        mDragView = v;
        mListener.onDragStart(source, info, dragAction);
    }

    /**
     * Takes the dragged view's touch events; returns false when no drag is running.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSource == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mDragView.setTranslationX(ev.getRawX() - mDownX);
                mDragView.setTranslationY(ev.getRawY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setTranslationX(0);
                mDragView.setTranslationY(0);
                View target = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    target = findDropTarget((int) ev.getRawX(), (int) ev.getRawY());
                }
                DragSource source = mSource;
                mSource = null;
                source.onDropCompleted(target, target != null && target != mDragView);
                mListener.onDragEnd();
                break;
        }
        return true;
    }

    private View findDropTarget(int x, int y) {
        Rect r = new Rect();
        int[] loc = new int[2];
        for (int i = 0; i < mDropArea.getChildCount(); i++) {
            View child = mDropArea.getChildAt(i);
            child.getLocationOnScreen(loc);
            r.set(loc[0], loc[1], loc[0] + child.getWidth(), loc[1] + child.getHeight());
            if (r.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
