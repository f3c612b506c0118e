/*
 * onDraw clips the canvas to a rounded rectangle the size of the view before the image is drawn,
 * so the picture's corners are cut away. Attributes are read once, in the constructor.
 */
package com.mpaas.cdp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mpaas.cdp.R;

/**
 * An image with rounded corners (styleable mcdp_RoundAngleImageView: roundWidth / roundHeight in
 * px, showRound; circleBackground and circlePadding fill a padded background).
 */
public class APRoundAngleImageView extends ImageView {

    /**
     * Corner radii in px, 12 unless the layout sets mcdp_roundWidth or mcdp_roundHeight.
     */
    private float roundWidth = 12;
    private float roundHeight = 12;
    private boolean showRound = true;
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public APRoundAngleImageView(Context context) {
        this(context, null);
    }

    public APRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view built from code with no attributes keeps the 12 px defaults, no padding and its
        // own background.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mcdp_RoundAngleImageView);
            roundWidth = a.getDimension(R.styleable.mcdp_RoundAngleImageView_mcdp_roundWidth, roundWidth);
            roundHeight = a.getDimension(R.styleable.mcdp_RoundAngleImageView_mcdp_roundHeight, roundHeight);
            showRound = a.getBoolean(R.styleable.mcdp_RoundAngleImageView_mcdp_showRound, showRound);
            int padding = a.getDimensionPixelSize(R.styleable.mcdp_RoundAngleImageView_mcdp_circlePadding, 0);
            setPadding(padding, padding, padding, padding);
            // A missing circleBackground gives colour 0, which is fully transparent.
            setBackgroundColor(a.getColor(R.styleable.mcdp_RoundAngleImageView_mcdp_circleBackground, 0));
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showRound) {
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            // roundWidth and roundHeight are the x and y radii, e.g. 12 and 12 on a 200 by 100
            // view give quarter-circle corners of 12 px.
            path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
            // The background is drawn before onDraw, so only the image, not the background colour,
            // is clipped round.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
