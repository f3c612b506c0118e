package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;

/**
 * description about layer：<br />
 * <ul>
 * <li>center image </li>
 * <li>close btn on bottom </li>
 * <li>close line above close btn</li>
 * <li>maybe button with text (config by object)</li>
 * </ul>
 */
public abstract class AbstractLayer extends AURelativeLayout {
	/**
	 * These sizes are in dp and are converted with DensityUtil.dip2px where used. BtnLayer
	 * subtracts TEXT_HEIGHT from the content height so the image and the button together fill the
	 * configured height.
	 */
	protected final int TEXT_HEIGHT = 53;
	protected final int CLOSE_BTN_WIDTH = 28;
	protected final int CLOSE_LINE_HEIGHT = 28;
	//color
	final String BACKGROUND_COLOR = "#c0000000";
	//ctx
	protected Activity ctx;

	/**
	 * centerContainer of content view
	 */
	protected LinearLayout centerContainer;
	protected RelativeLayout.LayoutParams centerContainerParam;

	/**
	 * center content view
	 */
	protected View contentView;

	/**
	 * close btn
	 */
	protected ImageView closeBtn;
	protected LinearLayout closeContainer;
	protected ImageView closeLine;

	/**
	 * real img size
	 */
	protected ContentSize contentRealSize;


	/**
	 * button : jump link
	 */
	protected TextView textView;

	/**
	 * res type
	 */
	protected ResType resType;

	/**
	 * substance 
	 */
	private ILayoutContent mILayoutContent;

	/**
	 * info
	 */
	protected SpaceInfo spaceInfo;
	protected SpaceObjectInfo spaceObjectInfo;

	public enum ResType {
		IMAGE,
		LOTTIE
	}

	/**
	 * constructor func
	 * @param ctx activity context
	 * @param spaceInfo si
	 * @param spaceObjectInfo soi
	 */
	public AbstractLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
		super(ctx);

		this.ctx = ctx;
		this.spaceInfo = spaceInfo;
		this.spaceObjectInfo = spaceObjectInfo;

		// Any contentType other than the lottie constant, including null, falls back to IMAGE.
		resType = TextUtils.equals(spaceObjectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE) ? ResType.LOTTIE : ResType.IMAGE;
		
		//background gray
		this.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

		 //layer container
		centerContainer = new LinearLayout(ctx);
		centerContainer.setOrientation(LinearLayout.VERTICAL);
		centerContainerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		centerContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerContainerParam.addRule(RelativeLayout.CENTER_VERTICAL);
		centerContainer.setPadding(0, DensityUtil.dip2px(ctx, 56), 0, 0);

		closeBtn = new ImageView(ctx);
		// The same substance object that builds contentView must later load into it, so loadImage
		// goes through mILayoutContent.
		mILayoutContent = SubstanceCreator.create(resType);
		contentView = mILayoutContent.createView(ctx, spaceInfo, spaceObjectInfo);
		
		//prevent click event trans. to parent container
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Spoken description for the whole overlay, set on the layer itself.
		AccessibilityUtil.setContentDesc(this, "全屏广告");
		lockAccessibilityFocus();
	}
	
	/**
	 * Builds a closed traversal cycle: layer, then close button, then center container, then back
	 * to layer. This keeps screen-reader focus inside the overlay. These setters exist only from
	 * API 22, and any Throwable is only logged so the constructor never fails here.
	 */
	private void lockAccessibilityFocus(){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				setAccessibilityTraversalAfter(centerContainer.getId());
				centerContainer.setAccessibilityTraversalAfter(closeBtn.getId());
				closeBtn.setAccessibilityTraversalAfter(getId());
				setAccessibilityTraversalBefore(closeBtn.getId());
				closeBtn.setAccessibilityTraversalBefore(centerContainer.getId());
				centerContainer.setAccessibilityTraversalBefore(getId());
			}
		}catch (Throwable throwable){
		    AdLog.e("lockAccessibilityFocus", throwable);
		}
	}

	/**
	 * API: run biz group
	 * <br />auto-close
	 *
	 * @param contentView view that triggers the jump
	 */
	protected void setClickJump(View contentView) {
		if (contentView == null) {
			return;
		}
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//run biz in sync
				if (!TextUtils.isEmpty(spaceObjectInfo.actionUrl)) {
					// The action runs before close(), which removes the layer by its spaceCode
					// tag.
					AdMisc.executeAction(spaceInfo, spaceObjectInfo, spaceObjectInfo.actionUrl);
					// run biz jump and close layer
					AbstractLayer.this.close();
				}
				
				AdLog.d("layer clicked!objectid:" + spaceObjectInfo.objectId);
				
				//fb click
				AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", spaceInfo.spaceCode, spaceObjectInfo.objectId);
			}
		});
	}

	/**
	 * api: set soi content desc
	 */
	protected void setAccessibility() {
		if (null != closeBtn) {
			AccessibilityUtil.setContentDesc(closeBtn, "关闭");
		}
		if (null != contentView) {
			AdMisc.setAccessibilityInfo(contentView, spaceObjectInfo);
		}
	}

	/**
	 * auto close
	 * @param closeBtn close btn
	 */
	protected void setClickClose(View closeBtn) {
		if (closeBtn == null) {
			return;
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close
				AbstractLayer.this.close();
				
				AdLog.d("layer closeBtn clicked!objectid:" + spaceObjectInfo.objectId);
				
				//fb close
				AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClose", spaceInfo.spaceCode, spaceObjectInfo.objectId);
			}
		});
	}
	
	/**
	 * Hook for subclasses; width and height are pixel sizes for the center view.
	 */
	protected void loadRes(int width, int height){
		loadImage(width, height, contentView);
	}

	/**
	 * <br />display ad
	 * @param width width
	 * @param height height
	 * @param contentView center view
	 */
	protected void loadImage(int width, int height, View contentView) {
		// The layer is attached only from onSuccess. Until the content loads, it is built but not
		// in the view tree.
		mILayoutContent.loadImage(width, height, contentView, spaceObjectInfo.getHrefUrl(), new ILayoutContentLoadCallback() {
            @Override
            public void onSuccess(ContentSize contentSize) {
                //record real img size
                contentRealSize = contentSize;

                //show layer
                boolean show = show();

                //show success
                if(show){
                    AdLog.d("layer show!objectid:" + spaceObjectInfo.objectId);

                    //feed back
                    AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", spaceInfo.spaceCode, spaceObjectInfo.objectId);
                }
                // layer with this spaceCode already shown
                else{
                    // Reached both when the page is not the main activity and when a layer with
                    // this spaceCode is already shown.
                    AdLog.w("layer had show "+spaceInfo.spaceCode);
                }
            }
        });
	}
	

	/**
	 * close layer by spaceCode
	 */
	void close() {
		// Removes whichever view under the content root carries this spaceCode tag, not
		// necessarily this instance. On any exception it only hides this layer.
		try {
			// ctx is nulled once detached, so a close after removal throws here and ends in the
			// catch.
			ViewGroup rootView = ctx.findViewById(android.R.id.content);
			View tagView = rootView.findViewWithTag(spaceInfo.spaceCode);
			if (null != tagView) {
				rootView.removeView(tagView);
			}
		} catch (Exception e) {
			AdLog.e("layer close error", e);
            setVisibility(INVISIBLE);
		}
	}

	/**
	 * 
	 * show layer
	 * <br />biz run in executeAction
	 */
	boolean show() {
		/*
		 * check if current page is main activity
		 */
		boolean mainActivity = AdHelper.checkMainActivity(ctx, spaceInfo);

		// Layers are attached only on the page AdHelper accepts as the main activity.
		if (!mainActivity) {
			return false;
		}
		
		ViewGroup rootView = ctx.findViewById(android.R.id.content);
		View tagView = rootView.findViewWithTag(spaceInfo.spaceCode);
		
		// The spaceCode tag is the uniqueness key: at most one layer per spaceCode sits in the
		// content root.
		if(null != tagView){
			return false;
		}else{
			// The tag must be set before adding, so that close() and later show() calls can find
			// this view.
			setTag(spaceInfo.spaceCode);
			rootView.addView(this);
			
			//重要：记录最近展示的popupAD
			AdHelper.recordLastPopupAdInMainActivity(ctx, this);
			
			return true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the activity reference on detach; show() and close() dereference ctx, so they
		// cannot work on this instance afterwards.
		ctx = null;
	}

	/**
	 * Filled by the load callback with the size reported for the loaded content.
	 */
	public static class ContentSize {
		public int width;
		public int height;
	}
}
