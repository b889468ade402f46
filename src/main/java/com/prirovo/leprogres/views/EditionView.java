/*
 * Shows an edition page image with five tappable article areas and reports which one was tapped.
 * Touches go through a GestureDetectorCompat that calls back into this view. A single tap is
 * scaled from view coordinates into a fixed 640x960 reference frame and tested against the article
 * rectangles. On a hit, a press indicator is centred on that area for 200 ms, a sound plays and
 * the listener gets the area's index. Taps are ignored until the image loader reports, through the
 * ImageLoadingListener callbacks, that loading completed.
 */
package com.prirovo.leprogres.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.SoundManager;

public class EditionView extends FrameLayout implements GestureDetector.OnGestureListener, ImageLoadingListener {
    private OnArticleClickListener mListener;
    /**
     * Article areas in reference-image pixels, tested in array order so the first match wins; the
     * array index is the value passed to the listener.
     */
    private RectF[] mArticleRects = { new RectF(0, 175, 640, 485), new RectF(0, 488, 326, 672),
            new RectF(332, 488, 640, 672), new RectF(0, 677, 326, 867), new RectF(332, 677, 640, 867) };
    public ImageView mImageView;
    /**
     * Only right and bottom are used, as the divisors that scale the article areas to the current
     * view size.
     */
    private RectF mImageSize = new RectF(0, 0, 640, 960);
    private GestureDetectorCompat mDetector;
    private ImageView mPressIndicator;
    /**
     * Set only by onLoadingComplete and never cleared, so taps stay active once any load has
     * finished.
     */
    private boolean isDrawableSet;
    private boolean isShowPress;

    public EditionView(Context context) {
        super(context);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    public EditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    public EditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDetector = new GestureDetectorCompat(context, this);
        init();
    }

    public void setOnArticleClickListener(OnArticleClickListener listener) {
        mListener = listener;
    }

    /**
     * The indicator is added after the image so it draws on top; it starts invisible and is
     * positioned through its margins on each hit.
     */
    private void init() {
        mImageView = new ImageView(getContext());
        mPressIndicator = new ImageView(getContext());
        mPressIndicator.setImageResource(R.drawable.press_indicator);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, params);
        LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mPressIndicator, indicatorParams);
        mPressIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean detectedUp = event.getAction() == MotionEvent.ACTION_UP;

        if (detectedUp) {
            Log.v("ACTION", "On detectedUp");
            if (isShowPress)
                mPressIndicator.setVisibility(View.INVISIBLE);
        }
        // The detector consumes the whole gesture because onDown returns true, which is what makes
        // later tap callbacks arrive.
        if (this.mDetector.onTouchEvent(event)) {
            Log.v("ACTION", "On up");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.v("ACTION", "On down");
        isShowPress = false;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.v("ACTION", "On onSingleTapUp");
        // Returning false before the image has loaded skips hit-testing, so no sound and no
        // listener call happen.
        if (!isDrawableSet)
            return false;
        int w = getWidth();
        int h = getHeight();
        // scale factors from the reference image size to the view size
        float vx = w / mImageSize.right;
        float vy = h / mImageSize.bottom;
        int ex = (int) e.getX();
        int ey = (int) e.getY();
        for (int i = 0; i < mArticleRects.length; i++) {
            RectF rect = new RectF(mArticleRects[i].left * vx, mArticleRects[i].top * vy, mArticleRects[i].right * vx,
                    mArticleRects[i].bottom * vy);

            if (!rect.contains(ex, ey))
                continue;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPressIndicator.getLayoutParams();
            // Centres the indicator: left edge of the area plus half the area width minus half the
            // indicator width, so a 320-wide area and a 40-wide indicator give a margin of left +
            // 140.
            params.leftMargin = (int) rect.left + (int) ((rect.right - rect.left) / 2 - mPressIndicator.getWidth() / 2);
            params.topMargin = (int) (rect.top
                    + (int) ((rect.bottom - rect.top) / 2 - mPressIndicator.getHeight() / 2));
            mPressIndicator.setLayoutParams(params);
            mPressIndicator.setVisibility(View.VISIBLE);
            // Hides the indicator after 200 ms whether or not the finger is still down.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPressIndicator.setVisibility(View.INVISIBLE);

                }
            }, 200);
            SoundManager.getInstance(getContext().getApplicationContext()).playSound(SoundManager.Sounds.ARTICLE_TONE, 1.0f);
            // The listener has to be set before any tap lands inside an article area, because it
            // is called without a null check.
            mListener.onArticleClick(this, i);
            break;
        }
        // Returns true even when the tap misses every area.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mPressIndicator.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mPressIndicator.setVisibility(View.INVISIBLE);
        return false;
    }

    public interface OnArticleClickListener {
        public void onArticleClick(View view, int index);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The tap handling only becomes active if this view is registered as the listener of the
        // image load.
        isDrawableSet = true;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

}
