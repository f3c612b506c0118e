/*
 * getMaskBounds works out a centred square from the view's current size, and onDraw cuts a circle
 * inscribed in that square out of a full-view dim layer, then rings it with a white stroke.
 * Because both come from the same method, code that reads getMaskBounds gets exactly the window
 * the user sees.
 */
package com.galdarix.smart.manufacture.silent.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the camera preview around a round window (the mask) in which the face is to be placed.
 */
public class FaceOverlayView extends View {

    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public FaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0xB3000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, converted to pixels.
        mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The mask: a centred square, 70% of the shorter side, in this view's coordinates.
     */
    public Rect getMaskBounds() {
        // For a 1080 x 1920 view: 1080 * 7 / 10 = 756, left (1080 - 756) / 2 = 162, top (1920 -
        // 756) / 2 = 582. Multiplying before dividing keeps integer precision.
        int size = Math.min(getWidth(), getHeight()) * 7 / 10;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect mask = getMaskBounds();
        float radius = mask.width() / 2f;
        // The path is reused across draws, so it is cleared first.
        mPath.reset();
        // Even-odd fill leaves the area covered by both the rectangle and the circle unfilled, and
        // that area is the hole.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addCircle(mask.exactCenterX(), mask.exactCenterY(), radius, Path.Direction.CW);
        canvas.drawPath(mPath, mDimPaint);
        canvas.drawCircle(mask.exactCenterX(), mask.exactCenterY(), radius, mBorderPaint);
    }
}
