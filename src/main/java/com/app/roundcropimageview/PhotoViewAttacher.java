/*
 * Keeps three matrices. baseMatrix centres the drawable at its intrinsic size, suppMatrix holds
 * the user's zoom and pan, and drawMatrix is their product, which is sent to the view. Touch
 * events feed a scale detector and a gesture detector; each change edits suppMatrix, then
 * checkAndDisplayMatrix shifts the picture to cover the bounds (or centres it when smaller) and
 * pushes drawMatrix. update starts over for a new drawable, and onGlobalLayout recentres the
 * picture when the view size changes.
 */
package com.app.roundcropimageview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom for an image view. Scales are absolute (1 shows the
 * picture at its own size, centred), and the picture is kept covering the bounds that an
 * {@link IGetImageBounds} gives (the crop frame), or the view when there is none.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Tells the attacher the area the picture must keep covering, in view coordinates.
     */
    public interface IGetImageBounds {
        /**
         * May return null or an empty rect, in which case the whole view is used.
         */
        Rect getImageBounds();
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array that getScale reuses to read suppMatrix without allocating.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private IGetImageBounds boundsListener;
    /**
     * Absolute scale limits: a pinch is clamped to minScale..maxScale, and a double tap toggles
     * between midScale and minScale.
     */
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    /**
     * View size seen at the last global layout; it starts at 0, so the first layout with a real
     * size triggers a recentre.
     */
    private int lastWidth, lastHeight;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // The MATRIX scale type makes the view draw with setImageMatrix alone, which every change
        // here relies on.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamp the product, then scale by target/scale. For example, at scale 2.8 with
                // factor 1.2 the target is min(3, 3.36) = 3, so the factor applied is about 1.07.
                float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                scaleAround(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored while a pinch runs; distanceX is the old position minus the
                // new one, hence the negation.
                if (!scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    checkAndDisplayMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below midScale the tap zooms to midScale; at or above it, including maxScale,
                // the tap returns to minScale.
                float target = getScale() < midScale ? midScale : minScale;
                scaleAround(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        boundsListener = listener;
        // Reapplied at once so the picture is pushed into the new bounds.
        checkAndDisplayMatrix();
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        midScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // The x-scale and y-skew entries form the first column, whose length is the scale;
        // baseMatrix only translates, so this is the whole scale.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to the given absolute scale around the middle of the view.
     */
    public void setScale(float scale) {
        // Turns the absolute target into a relative factor; for example, going from 1.5 to 3 posts
        // a factor of 2.
        scaleAround(scale / getScale(), imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    }

    /**
     * Starts again for a new picture: centred at its own size.
     */
    public void update() {
        // Dropping the old zoom and pan first makes the new drawable start centred at scale 1.
        suppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    private void scaleAround(float factor, float x, float y) {
        suppMatrix.postScale(factor, factor, x, y);
        checkAndDisplayMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // Centres the intrinsic size. For example, a 1080-wide view and a 2000-wide picture
            // give dx = -460, so the picture overhangs equally on both sides.
            baseMatrix.postTranslate((imageView.getWidth() - d.getIntrinsicWidth()) / 2f,
                    (imageView.getHeight() - d.getIntrinsicHeight()) / 2f);
        }
    }

    private void checkAndDisplayMatrix() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        // Rebuilt from scratch each time so drawMatrix always equals base followed by supp.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Before layout the view has no size, so the matrix is shown without the bounds
        // correction.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            Rect bounds = boundsListener != null ? boundsListener.getImageBounds() : null;
            if (bounds == null || bounds.isEmpty()) {
                bounds = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
            }
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Per axis: a picture no wider than the bounds is centred in them, and a wider one is
            // moved only far enough to close a gap at one edge. For example, with bounds from 16
            // to 1064 and the picture's left edge at 40, dx = -24.
            if (rect.width() <= bounds.width()) {
                dx = bounds.exactCenterX() - rect.centerX();
            } else if (rect.left > bounds.left) {
                dx = bounds.left - rect.left;
            } else if (rect.right < bounds.right) {
                dx = bounds.right - rect.right;
            }
            if (rect.height() <= bounds.height()) {
                dy = bounds.exactCenterY() - rect.centerY();
            } else if (rect.top > bounds.top) {
                dy = bounds.top - rect.top;
            } else if (rect.bottom < bounds.bottom) {
                dy = bounds.bottom - rect.bottom;
            }
            // The correction goes into suppMatrix too, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Keeps parent containers from taking over the gesture once it starts here.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so both detectors see the whole sequence.
        return true;
    }

    /**
     * Runs after the whole screen is laid out, so the crop frame has its place by then.
     */
    @Override
    public void onGlobalLayout() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Global layout fires often; only a change of size resets the position.
        if (width != lastWidth || height != lastHeight) {
            // A new size: centre again, keeping the scale.
            lastWidth = width;
            lastHeight = height;
            float scale = getScale();
            suppMatrix.reset();
            // Reapplies the old scale around the new centre; the pan is dropped.
            suppMatrix.postScale(scale, scale, width / 2f, height / 2f);
            updateBaseMatrix();
            checkAndDisplayMatrix();
        }
    }
}
