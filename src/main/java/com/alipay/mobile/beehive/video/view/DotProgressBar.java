/*
 * Draws a horizontal row of evenly spaced dots, first all dim, then lights them left to right
 * while the stored progress reaches each dot's threshold. setProgress stores the value and
 * schedules a redraw, and onDraw derives spacing and thresholds from the current view width.
 */
package com.alipay.mobile.beehive.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 小点点进度条
 * 
 */
public class DotProgressBar extends View {
	
	private int dotCount = 10;
	private int dotRadius = 6;
	private int maxProgress = 100;
	
	private int progress = 0;
	
	private Paint dimPaint;
	
	private Paint brightPaint;
	
	public DotProgressBar(Context context) {
		super(context);
		initPaints();
	}

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public DotProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	private void initPaints(){
		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setARGB(100, 255, 255, 255);
		
		brightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brightPaint.setARGB(200, 255, 255, 255);
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		// postInvalidate is used so progress can be set from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		// margin
		int margin = (width - (dotCount * 2 * dotRadius)) / dotCount;
		
		// 当前坐标
		int curPosX = margin / 2 + dotRadius;
		// The margin splits the width left over after the dots evenly, with half of it before the
		// first dot; at width 200, margin = (200 - 120) / 10 = 8, so centres fall at x = 10, 30,
		// 50 and so on.
		int curPosY = height / 2;
		
		// 画暗点
		for (int i = 0; i < dotCount; i++) {
			canvas.drawCircle(curPosX, curPosY, dotRadius, dimPaint);
			curPosX += dotRadius * 2 + margin;
		}
		
		curPosX = margin / 2 + dotRadius;
		
		// 画亮点
		for (int i = 0; i < dotCount; i++) {
			
			// A dot lights once progress reaches its right edge as a share of width, scaled to
			// maxProgress and rounded; at width 200 the first dot's edge is 16, so threshold = 8.
			int threshold = (int) (((float)(curPosX + dotRadius) / width) * maxProgress + 0.5f);
			
			// Thresholds grow from left to right, so once one dot stays dim every dot after it
			// would too.
			if (progress < threshold) {
				break;
			}
			
			canvas.drawCircle(curPosX, curPosY, dotRadius, brightPaint);
			curPosX += dotRadius * 2 + margin;
		}
		
		
		
		
		
	}
	
	

}
