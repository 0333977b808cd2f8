package com.app.roundcropimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fixed crop frame drawn over the photo: the area outside it is dimmed and the frame has a
 * white border. It places the frame in the middle of the view and publishes it through
 * {@link Edge}. This one is the profile banner's frame, 3.781 times as wide as high.
 */
public class CropOverlayView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        margin = 16 * density;
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        // The frame's size is known from the screen width before the first layout, so the crop
        // screen can size the photo in onCreate; its place is set once the view has its size.
        setFrame(getResources().getDisplayMetrics().widthPixels, 0);
    }

    /**
     * Width divided by height of the frame.
     */
    protected float getAspectRatio() {
        return 3.781f;
    }

    private void setFrame(int width, int height) {
        float frameWidth = width - 2 * margin;
        float frameHeight = frameWidth / getAspectRatio();
        if (height > 0 && frameHeight > height - 2 * margin) {
            frameHeight = height - 2 * margin;
            frameWidth = frameHeight * getAspectRatio();
        }
        float left = (width - frameWidth) / 2;
        float top = Math.max(0, (height - frameHeight) / 2);
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(left + frameWidth);
        Edge.BOTTOM.setCoordinate(top + frameHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setFrame(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, dimPaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
