/*
 * Stand-in for FlowTextView (com.pagesuite.flowtext, served by no registry here): a
 * RelativeLayout that draws its text line by line in the room its child views leave.
 */
package com.pagesuite.flowtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FlowTextView extends RelativeLayout {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence mText = "";

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextSize(int px) {
        mPaint.setTextSize(px);
        requestLayout();
    }

    public void setText(CharSequence text) {
        mText = text;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int textBottom = flow(getMeasuredWidth(), null) + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), textBottom));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Measuring saw the children where they were before; measure again once they are placed.
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && flow(getWidth(), null) + getPaddingBottom() > getHeight()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        flow(getWidth(), canvas);
    }

    /** Lays the text out beside the children, draws it if a canvas is given, returns its bottom. */
    private int flow(int width, Canvas canvas) {
        if (width <= getPaddingLeft() + getPaddingRight()) {
            return getPaddingTop();
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // Only the plain characters of the text are kept here, so the styles, links and other
        // spans of a Spanned text are neither measured nor drawn, unlike the library's
        // FlowTextView, which renders spanned text.
        String text = mText.toString();
        float y = getPaddingTop();
        int pos = 0;
        while (pos < text.length()) {
            float left = getPaddingLeft();
            float right = width - getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE || child.getBottom() <= y || child.getTop() >= y + lineHeight) {
                    continue;
                }
                if (child.getLeft() + child.getRight() < width) {
                    left = Math.max(left, child.getRight());
                } else {
                    right = Math.min(right, child.getLeft());
                }
            }
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            int count = 0;
            if (right > left && pos < end) {
                count = mPaint.breakText(text, pos, end, true, right - left, null);
                if (count < end - pos) {
                    int space = text.lastIndexOf(' ', pos + count);
                    if (space > pos) {
                        count = space - pos + 1;
                    }
                }
                count = Math.max(count, 1);
                if (canvas != null) {
                    canvas.drawText(text, pos, pos + count, left, y - fm.ascent, mPaint);
                }
            }
            pos += count;
            if (pos == end && end < text.length()) {
                pos++;
            }
            y += lineHeight;
        }
        return (int) Math.ceil(y);
    }
}
