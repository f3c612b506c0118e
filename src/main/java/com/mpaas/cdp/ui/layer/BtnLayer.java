/*
 * Builds a full-screen ad layer with a picture above a coloured action button that has rounded
 * bottom corners, then a guide line and a close button, all stacked in the inherited center
 * container. The superclass constructor creates the content view and the close button, and the
 * base class handles showing, closing and feedback. This subclass lays those views out and makes
 * the button the only jump target. It starts loading last, and the layer is added to the page only
 * from the load callback.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.R;

/**
 * layer with btn
 */
public class BtnLayer extends AbstractLayer {

	/**
	 * initRadius must run before initView, because the button background reads radii.
	 */
	public BtnLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
		super(ctx, spaceInfo, spaceObjectInfo);

		//init radii max 7 
		initRadius(ctx);

		initView();
	}

	private final int RADIUS_DP = 7;
	/**
	 * GradientDrawable reads this array as four x/y pairs in the order top-left, top-right,
	 * bottom-right, bottom-left. The initializer runs after super() returns and before the
	 * constructor body, so the array already exists when initRadius writes into it.
	 */
	private float[] radii = {0,0,0,0,0,0,0,0};
	// round the bottom corners only
	private void initRadius(Context context) {
		final float radius = DensityUtil.dip2px(context, RADIUS_DP);

		// Indices 4 to 7 are the bottom-right and bottom-left pairs, so the 7 dp radius applies
		// only to the lower edge of the button.
		radii[4] = radius;
		radii[5] = radius;
		radii[6] = radius;
		radii[7] = radius;

	}

	private void initView() {
		// close container
		closeContainer = new LinearLayout(ctx);
		closeContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams closeContainerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeContainerParam.gravity = Gravity.CENTER_HORIZONTAL;


		//close btn
		closeBtn.setImageResource(R.drawable.mcdp_native_close_btn);
		LinearLayout.LayoutParams closeBtnParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH), DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH));
		closeBtnParam.gravity = Gravity.CENTER_HORIZONTAL;


		//close line
		closeLine = new ImageView(ctx);
		closeLine.setImageResource(R.drawable.mcdp_native_line);
		LinearLayout.LayoutParams closeLineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(ctx, CLOSE_LINE_HEIGHT));
		closeLineParam.gravity = Gravity.CENTER_HORIZONTAL;


		//img
		int imgWidth = ContentSizeApi.size(ctx, ContentSizeApi.API.width());
		// The button height is taken out of the configured content height so that picture plus
		// button fill the configured box; with the defaults of 253 and 316, the picture slot is
		// 253 by 263 before conversion to px.
		int imgHeight = ContentSizeApi.size(ctx, ContentSizeApi.API.height() - TEXT_HEIGHT);
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		imgParam.gravity = Gravity.CENTER_HORIZONTAL;

		// text
		textView = new TextView(ctx);
		// The label falls back from the object's content to the LAYER_BUTTON_TEXT extension entry
		// and then to a fixed default, so the button is never blank.
		String content = spaceObjectInfo.content;
		if(TextUtils.isEmpty(content) && null != spaceObjectInfo.bizExtInfo){
			content = spaceObjectInfo.bizExtInfo.get("LAYER_BUTTON_TEXT");
		}
		if (TextUtils.isEmpty(content)) {
			content = "查看详情";
		}
		textView.setText(content);
		textView.setTextSize(19);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(ctx, TEXT_HEIGHT));
		textView.setGravity(Gravity.CENTER);

		// text color
		int txtColor = Color.parseColor("#562020");
		// Color.parseColor throws on an unparsable string; the exception is swallowed, so the
		// default text colour stays.
		try {
			if (!TextUtils.isEmpty(spaceObjectInfo.textColor)) {
				txtColor = Color.parseColor(spaceObjectInfo.textColor);
			}
		} catch (Exception exception) {
			//ignore 
		}
		textView.setTextColor(txtColor);

		// background color
		int cl = Color.parseColor("#FFC82F");
		try {
			if (!TextUtils.isEmpty(spaceObjectInfo.bgColor)) {
				cl = Color.parseColor(spaceObjectInfo.bgColor);
			}
		} catch (Exception exception) {
			//default color
		}
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(cl);
		gd.setCornerRadii(radii);
		// View.setBackground needs API 16; older devices get a flat colour without the rounded
		// corners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setBackground(gd);
		} else {
			textView.setBackgroundColor(cl);
		}


		//img
		centerContainer.addView(contentView, imgParam);
		
		//text
		centerContainer.addView(textView, textParam);
		
		//line
		closeContainer.addView(closeLine, closeLineParam);
		//close btn
		closeContainer.addView(closeBtn, closeBtnParam);
		//close container
		centerContainer.addView(closeContainer, closeContainerParam);

		//center container
		this.addView(centerContainer, centerContainerParam);

		//close
		setClickClose(closeBtn);
		//jump
		setClickJump(textView);


		//content desc
		setAccessibility();

		// Loading runs last because its success callback calls show(), which attaches this fully
		// built layer to the page; the button's TextView, not the picture, is the jump target.
		loadRes(imgWidth, imgHeight);
	}

}
