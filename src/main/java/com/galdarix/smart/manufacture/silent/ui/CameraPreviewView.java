/*
 * Keeps the frame size, display rotation and mirroring that AbstractCameraActivity sets in
 * selectCamera, and uses them to map a rect in view pixels back to frame pixels: scale to
 * fractions of the view, undo the rotation, undo the mirror, then scale to the frame. Until
 * setFrameGeometry runs the frame size is 0, so every converted rect is empty.
 */
package com.galdarix.smart.manufacture.silent.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Shows the camera preview, stretched over the whole view, and maps view rects to frame pixels.
 */
public class CameraPreviewView extends SurfaceView {

    private int mFrameWidth;
    private int mFrameHeight;
    /**
     * One of 0, 90, 180 or 270; any other value falls to the unrotated branch.
     */
    private int mDisplayOrientation;
    private boolean mMirror;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param displayOrientation the clockwise rotation the frame is shown with
     * @param mirror             true when the frame is flipped horizontally before it is rotated
     *                           (the front camera)
     */
    public void setFrameGeometry(int frameWidth, int frameHeight, int displayOrientation, boolean mirror) {
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
        mDisplayOrientation = displayOrientation;
        mMirror = mirror;
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Turns a rect in this view into the rect of the preview frame that is shown there.
     */
    public Rect convertViewRectToCameraPreview(Rect viewRect) {
        // Before layout the view has no size, so the whole frame is returned instead of dividing
        // by zero.
        if (getWidth() == 0 || getHeight() == 0) {
            return new Rect(0, 0, mFrameWidth, mFrameHeight);
        }
        float l = (float) viewRect.left / getWidth();
        float t = (float) viewRect.top / getHeight();
        float r = (float) viewRect.right / getWidth();
        float b = (float) viewRect.bottom / getHeight();
        float[] f;
        // Undo the display rotation, in fractions of the frame.
        switch (mDisplayOrientation) {
            case 90:
                // At 90 the frame's x runs down the view and its y runs right to left: view
                // fractions l 0.1, t 0.2, r 0.5, b 0.6 give frame 0.2, 0.5, 0.6, 0.9.
                f = new float[]{t, 1 - r, b, 1 - l};
                break;
            case 180:
                f = new float[]{1 - r, 1 - b, 1 - l, 1 - t};
                break;
            case 270:
                f = new float[]{1 - b, l, 1 - t, r};
                break;
            default:
                f = new float[]{l, t, r, b};
                break;
        }
        if (mMirror) {
            // Flips and swaps the horizontal edges so that left stays below right: 0.2 to 0.6
            // becomes 0.4 to 0.8. This comes after the rotation step because the frame was flipped
            // before it was turned.
            f = new float[]{1 - f[2], f[1], 1 - f[0], f[3]};
        }
        // Fractions become pixels, for example 0.2 of 640 is 128.
        return new Rect(Math.round(f[0] * mFrameWidth), Math.round(f[1] * mFrameHeight),
                Math.round(f[2] * mFrameWidth), Math.round(f[3] * mFrameHeight));
    }
}
