/*
 * Builds a full-screen ad layer that shows one picture, sized from the object's own dimensions,
 * above a guide line and a close button, with the picture itself as the click target. The picture
 * size is worked out in dp against a height cap and converted to px. It is then shrunk to fit the
 * configured limits while keeping its aspect ratio. Those final px numbers set both the layout
 * slot and the load request, and the base class handles showing, closing and feedback.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.R;

public class NormalLayer extends AbstractLayer {

	public NormalLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
		super(ctx, spaceInfo, spaceObjectInfo);

		initView();
	}

	private void initView() {
		// close container
		closeContainer = new LinearLayout(ctx);
		closeContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams closeContainerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeContainerParam.gravity = Gravity.CENTER_HORIZONTAL;

		// close btn
		closeBtn.setImageResource(R.drawable.mcdp_native_close_btn);
		LinearLayout.LayoutParams closeBtnParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH),
				DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH));
		closeBtnParam.gravity = Gravity.CENTER_HORIZONTAL;

		// close line
		closeLine = new ImageView(ctx);
		closeLine.setImageResource(R.drawable.mcdp_native_line);
		LinearLayout.LayoutParams closeLineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(ctx, CLOSE_LINE_HEIGHT));
		closeLineParam.gravity = Gravity.CENTER_HORIZONTAL;

		// img
		int heightTmp = calculatePicHeight(spaceObjectInfo);
		int widthTmp = calculatePicWidth(spaceObjectInfo);
		// Both limits get the same height and width from before limiting, so they apply the same
		// scale; for example, 600 by 300 at density 1 against 253 by 316 gives a scale of 253/600,
		// producing 253 by 126.
		int limitH = limitHeight(heightTmp, widthTmp);
		int limitW = limitWidth(heightTmp, widthTmp);
		
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(limitW, limitH);
		// The same params object is passed to addView below, so the gravity set after this line
		// still takes effect.
		contentView.setLayoutParams(imgParam);
		imgParam.gravity = Gravity.CENTER_HORIZONTAL;

		// img
		centerContainer.addView(contentView, imgParam);
		
		//line
		closeContainer.addView(closeLine, closeLineParam);
		//close
		closeContainer.addView(closeBtn, closeBtnParam);
		//close container
		centerContainer.addView(closeContainer, closeContainerParam);

		//center container
		this.addView(centerContainer, centerContainerParam);

		//close
		setClickClose(closeBtn);
		//jump
		setClickJump(contentView);

		//content desc
		setAccessibility();

		loadRes(limitW, limitH);
		
	}
	
	/**
	 * limit height
	 * @param heightTmp heightTmp/px
	 * @param widthTmp widthTmp/px
	 * @return px
	 */
	private int limitHeight(int heightTmp, int widthTmp){
		// The scale is the smaller of the two ratios, so the result fits both limits; pictures
		// already inside both limits are returned unchanged and are never enlarged.
		if(heightTmp > ContentSizeApi.API.heightLimit() || widthTmp > ContentSizeApi.API.widthLimit()){
			float scale = Math.min(ContentSizeApi.API.heightLimit() / heightTmp,  ContentSizeApi.API.widthLimit() / widthTmp);
			return (int)(heightTmp * scale);
		}else{
			return heightTmp;
		}
	}
	/**
	 * limit width
	 * @param heightTmp heightTmp/px
	 * @param widthTmp widthTmp/px
	 * @return px
	 */
	private int limitWidth(int heightTmp, int widthTmp){
		if(heightTmp > ContentSizeApi.API.heightLimit()
				|| widthTmp > ContentSizeApi.API.widthLimit()){
			float scale = Math.min(ContentSizeApi.API.heightLimit() / heightTmp,  ContentSizeApi.API.widthLimit() / widthTmp);
			return (int)(widthTmp * scale);
		}else{
			return widthTmp;
		}
	}
	
	/**
	 * keep same radio: calculate width
	 * @param objectInfo objectInfo
	 * @return px
	 */
	private int calculatePicWidth(SpaceObjectInfo objectInfo){
		// Uses the picture's own width when its height is within the cap and its width is known.
		// Otherwise it scales the cap by width over height, or falls back to the configured width
		// when either side is zero or below.
		int widthTmp = SpaceObjectInfo.picWidth(objectInfo);
		int heightLimit = contentHeight(objectInfo);
		int heightTmp = SpaceObjectInfo.picHeight(objectInfo);
		
		//width height good
		if(heightTmp <= heightLimit){
			if(widthTmp > 0){
				return ContentSizeApi.size(widthTmp);
			}
		}
		
		//recalculate
		int width = 0;
		if(widthTmp > 0 && heightTmp > 0){
			width = (int) (heightLimit * (widthTmp / (heightTmp * 1.0f)));
		}else{
			width = ContentSizeApi.API.width();
		}
		
		return ContentSizeApi.size(width);
	}

	/**
	 * calculate img height
	 * @param objectInfo objectInfo
	 * @return px
	 */
	private int calculatePicHeight(SpaceObjectInfo objectInfo){
		int heightTmp = SpaceObjectInfo.picHeight(objectInfo);
		int heightLimit = contentHeight(objectInfo);
		
		// A zero, negative or oversized picture height is replaced by the cap.
		if(heightTmp > heightLimit || heightTmp <= 0){
		    return ContentSizeApi.size(ctx, heightLimit);
		}else{
			return ContentSizeApi.size(heightTmp);
		}
	}
	
	private int contentHeight(SpaceObjectInfo objectInfo){
		// A zero or negative content height on the object falls back to the configured default
		// height.
		if(objectInfo.contentHeight() <= 0){
			return ContentSizeApi.API.height();
		}else{
			return objectInfo.contentHeight();
		}
	}

}
