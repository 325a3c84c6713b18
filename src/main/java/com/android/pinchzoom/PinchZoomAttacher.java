package com.android.pinchzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.utils.Logger;

/**
 * Pinch zoom (1x to 3x) and drag on an ImageView. Unzoomed, the view shows its image with the
 * scale type given to setScaleType; while zoomed it is switched to ScaleType.MATRIX and draws
 * the base matrix (the one that scale type would give) followed by the user's zoom and drag.
 */
public class PinchZoomAttacher implements View.OnTouchListener {
    /**
     * The user's zoom runs from 1x (no zoom over the base matrix) to this.
     */
    private static final float MAX_SCALE = 3.0f;

    private ImageView imageView;
    private ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType;
    private final Matrix userMatrix = new Matrix();
    /**
     * The user's zoom over the base matrix; 1 means none, and it is never below 1.
     */
    private float scale = 1.0f;
    private float lastX, lastY;
    private int lastPointerCount;

    public PinchZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // A view left zoomed by an earlier attacher still reports MATRIX; that is not kept.
        scaleType = imageView.getScaleType() == ImageView.ScaleType.MATRIX
                ? ImageView.ScaleType.FIT_CENTER : imageView.getScaleType();
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped so scale stays within 1 to 3. At scale 2.5 a factor of 1.5 becomes
                // min(1.5, 1.2) = 1.2, giving 3.0. At scale 1.2 a factor of 0.5 becomes max(0.833,
                // 0.5) = 0.833, giving 1.0.
                float factor = Math.max(1.0f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling about the focus keeps the point between the fingers in place.
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        // This replaces any touch listener the view already had.
        imageView.setOnTouchListener(this);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // While zoomed the view stays MATRIX; the new type is used for the base matrix and again
        // after the zoom is reset.
        if (scale <= 1.0f) {
            imageView.setScaleType(scaleType);
        }
    }

    // Re-applies the current zoom to the view's present drawable and size.
    public void update() {
        apply();
    }

    // Drops the user's zoom and drag, so the view shows the image with its scale type again.
    public void resetScale() {
        userMatrix.reset();
        scale = 1.0f;
        apply();
    }

    // Where the image is drawn inside the view, or null when it has no image.
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    public void cleanup() {
        imageView.setOnTouchListener(null);
        scaleDetector = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (imageView.getDrawable() == null) {
                // Returning false lets the view handle the touch itself when it has no image.
                return false;
            }
            // The detector sees every event, including the ones that begin a pinch.
            scaleDetector.onTouchEvent(event);

            // The drag follows the centre of all fingers; when a finger is added or lifted the
            // centre jumps, so that event only records the new centre.
            float x = 0, y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // Dragging moves the image only while zoomed and not pinching.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointerCount
                    && scale > 1.0f && !scaleDetector.isInProgress()) {
                userMatrix.postTranslate(x - lastX, y - lastY);
                apply();
            }
            lastX = x;
            lastY = y;
            lastPointerCount = count;
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    private void apply() {
        // At 1x, any drag is dropped too, and the view's own scale type draws the image. The <=
        // also catches a float that comes out just under 1.
        if (scale <= 1.0f) {
            userMatrix.reset();
            scale = 1.0f;
            imageView.setScaleType(scaleType);
            return;
        }
        // Keeps the image over the whole view: an edge may not come inside the view, and a side
        // smaller than the view is centred.
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The correction goes into userMatrix, so it persists into the next gesture.
            userMatrix.postTranslate(correction(rect.left, rect.right, innerWidth()),
                    correction(rect.top, rect.bottom, innerHeight()));
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(drawMatrix());
    }

    /**
     * For example, with size 1000: an image from -100 to 700 (800 wide) shifts by 100 + 100 = 200,
     * to 100 to 900. An image from 30 to 1530 shifts by -30. An image from -50 to 1450 stays where
     * it is.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    // The base matrix the scale type would give (centred; cropped for CENTER_CROP, else fitted),
    // followed by the user's zoom and drag.
    private Matrix drawMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = imageView.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, so only the user matrix applies to them.
        if (width > 0 && height > 0) {
            float widthScale = (float) innerWidth() / width;
            float heightScale = (float) innerHeight() / height;
            // Every type but CENTER_CROP is fitted here.
            float baseScale = scaleType == ImageView.ScaleType.CENTER_CROP
                    ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            matrix.postScale(baseScale, baseScale);
            matrix.postTranslate((innerWidth() - width * baseScale) / 2, (innerHeight() - height * baseScale) / 2);
        }
        // The user matrix is applied last, in view coordinates, where the touch focus points are
        // given.
        matrix.postConcat(userMatrix);
        return matrix;
    }

    private int innerWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int innerHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
