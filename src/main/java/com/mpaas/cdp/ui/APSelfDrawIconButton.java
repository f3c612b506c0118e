/*
 * Draws a small icon with straight lines instead of a font glyph: a cross by default, or a
 * right-pointing arrow chosen through setType. Each layout stores the view's size for use as the
 * drawing bounds, and one shared Paint supplies the stroke color and alpha.
 */
package com.mpaas.cdp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alipay.mobile.antui.basic.AUView;
import com.mpaas.cdp.R;

/**
 * 不采用字体的方式显示图标，采用自绘。
 *
 */
public class APSelfDrawIconButton extends AUView {
    /**
     * 关闭图标
     */
    public static final int ICON_CLOSE=0;
    /**
     * 箭头图标
     */
    public static final int ICON_ARROW=1;
    
    private Paint paint;

    private int width;
    private int height;
    private int color = -0x7a800;
    private int type=ICON_CLOSE;


    public APSelfDrawIconButton(Context context) {
        super(context);
        init();
    }

    public APSelfDrawIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public APSelfDrawIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,  left,  top,  right, bottom);
        // The size is stored because onDraw uses these fields as the icon's bounds.
        if((right -left) != width || (bottom -top) != height){
            width = (right -left);
            height = (bottom -top);
        }
    }

    private void init(){
        paint  = new Paint();
        // Stroke width comes from a dimension resource, so the line thickness is set per screen
        // density.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.mcdp_selfdraw_line_width));
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    /**
     * 设置颜色
     * 
     * @param color
     */
    public void setColor(int color){
        this.color=color;
        paint.setColor(color);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pressed state draws at alpha 127, about half opacity, as touch feedback; alpha is reset
        // on every draw, so the color from setColor is kept.
        if(isPressed()){
            paint.setAlpha(127);
        }else{
            paint.setAlpha(255);
        }
        if(this.getVisibility()==VISIBLE){
            if(ICON_CLOSE==type){
                // Two diagonals from corner to corner form an X that fills the view.
                canvas.drawLine(0, 0, width, height, paint);
                canvas.drawLine(width, 0, 0, height, paint);
            }else if(ICON_ARROW==type){
                // The arrow is inset 4 px on each side and meets at half height, a chevron
                // pointing right: on a 20 by 10 px view the lines run from (4,0) to (16,5) and
                // back to (4,10).
                canvas.drawLine(4, 0, width-4, height/2, paint);
                canvas.drawLine(width-4, height/2, 4, height, paint);
            }
        }
    }
}
