/*
 * Shows an image through APMGifView and then paints configured text over it on every draw. Each
 * DrawItem gives a start position as fractions of the view size recorded in onSizeChanged, plus
 * text runs drawn left to right from that point.
 */
package com.mpaas.cdp.ui.adcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.alipay.multimedia.widget.APMGifView;
import com.mpaas.cdp.biz.model.DrawItem;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.util.AdLog;

import java.util.List;

/**
 * 带配置文字的图片，需要二次绘制图片
 */
public class TextTemplateImageView extends APMGifView {

    /**
     * May be null, in which case only the image is drawn.
     */
    private List<DrawItem> drawTask;
    private int bitmapWidth;
    private int bitmapHeight;

    public TextTemplateImageView(Context context, List<DrawItem> drawTask) {
        super(context);
        this.drawTask = drawTask;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the view size, not the bitmap's own size; item positions scale against it.
        this.bitmapWidth = w;
        this.bitmapHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawTask == null) {
            return;
        }
        try {


            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            for (DrawItem drawItem : drawTask) {
                if (drawItem != null && drawItem.textInfos != null) {
                    // Fractions scale to pixels, e.g. x 0.25 on a 400-pixel-wide view gives xpos
                    // 100.
                    int xpos = (int) (drawItem.x * bitmapWidth);
                    int ypos = (int) (drawItem.y * bitmapHeight);
                    for (DrawItem.TextInfo textInfo : drawItem.textInfos) {
                        textPaint.setFakeBoldText(textInfo.bold);
                        // The configured size is divided by three before the dip-to-pixel
                        // conversion, e.g. 36 becomes 12 dip.
                        textPaint.setTextSize(AdContent.dip2px(this.getContext(), textInfo.size / 3));
                        // An unparsable color throws, which ends the whole pass in the catch
                        // below, so later runs and items are not drawn.
                        textPaint.setColor(Color.parseColor(textInfo.color));
                        // Raises the baseline by the font's bottom extent so descenders end at
                        // ypos instead of below it.
                        int baseLine = (int) (ypos - Math.abs(textPaint.getFontMetrics().bottom));
                        canvas.drawText(textInfo.text, xpos, baseLine, textPaint);
                        float width = textPaint.measureText(textInfo.text);
                        // Advances x by the drawn width so the next run of the same item continues
                        // on the same line.
                        xpos = (int) (xpos + width);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.e("TextTemplateImageView onDraw ", e);
        }
    }

}
