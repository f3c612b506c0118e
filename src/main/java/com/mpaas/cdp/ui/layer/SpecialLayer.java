/*
 * Builds a full-screen ad layer with a square picture and a close button only, without the guide
 * line, with the picture as the jump target. An extension entry decides whether the close button
 * sits above the picture at the right or below it, centred. The base class handles showing,
 * closing and feedback once loading succeeds.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.R;
import com.mpaas.cdp.util.AdLog;

public class SpecialLayer extends AbstractLayer {

    public SpecialLayer(Activity ctx, SpaceInfo spaceInfo,
			SpaceObjectInfo spaceObjectInfo) {
		super(ctx, spaceInfo, spaceObjectInfo);
		
		initView();
	}

	private void initView(){
        LinearLayout.LayoutParams closeBtnParam = null;
        LinearLayout.LayoutParams imgParam = null;
        boolean change = false;
        if(null != spaceObjectInfo.bizExtInfo){
            // Only the exact value right moves the button; a missing map, a missing entry or any
            // other value keeps the centred default.
            String location = spaceObjectInfo.bizExtInfo.get("LAYER_CLOSE_LOACTION");
            if(TextUtils.equals(location, "right")){
                change = true;
                AdLog.d("layer initView change ");
            }
        }

        closeBtn.setImageResource(R.drawable.mcdp_native_close_btn);
        closeBtnParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH), DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH));
        // The 28 dp margin always lies between the button and the picture: below the button when
        // it is placed first, above it when it follows.
        if(change){
            closeBtnParam.bottomMargin = DensityUtil.dip2px(ctx, 28);
            closeBtnParam.gravity = Gravity.RIGHT;
        }else {
            closeBtnParam.topMargin = DensityUtil.dip2px(ctx, 28);
            closeBtnParam.gravity = Gravity.CENTER_HORIZONTAL;
        }
		
		
		//img
		int imgWidth = ContentSizeApi.size(ctx, ContentSizeApi.API.width());
		// Both dimensions come from the configured width, so the slot is square, for example 253
		// by 253 dp.
		int imgHeight = ContentSizeApi.size(ctx, ContentSizeApi.API.width());
		imgParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		imgParam.gravity = Gravity.CENTER_HORIZONTAL;
		
		// Insertion order into the vertical container sets the top-to-bottom order on screen.
		if(change){
		    centerContainer.addView(closeBtn, closeBtnParam);
            centerContainer.addView(contentView, imgParam);
        }else {
            centerContainer.addView(contentView, imgParam);
            centerContainer.addView(closeBtn, closeBtnParam);
        }

		//center
		this.addView(centerContainer, centerContainerParam);
		
		//close 
		setClickClose(closeBtn);
		//go
		setClickJump(contentView);


		//content desc
		setAccessibility();
		
		//load img
		loadRes(imgWidth, imgHeight);
	}

}
