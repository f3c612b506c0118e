/*
 * Covers the whole player area with a placeholder image that starts playback when tapped.
 * createPlugin stores the image id and drawable, attaches the view to fill the container and
 * passes it to showControl(false, false). viewInflated later binds the ImageView, applies any
 * stored touch listener and drawable, and hands both the id and the drawable to a BeeImageLoader.
 * A tap on the image calls mOperListener.onPlay when a listener has been set.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.extend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.utils.BeeImageLoader;
import com.alipay.mobile.beevideo.R;

public class PlaceHolderPlugin extends BaseUIPlugin{
	
	private ImageView placeHolderView;
	/**
	 * Kept so that a listener set before inflation can still be applied to the image once the
	 * image exists.
	 */
	private OnTouchListener touchListener;
	private BeeImageLoader imageLoader;
	
	private Drawable placeHolderDrawable;
	private String placeHolderId;
	
	public PlaceHolderPlugin(Context context) {
		super(context);
		imageLoader = new BeeImageLoader("beehive");
	}

	public PlaceHolderPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = new BeeImageLoader("beehive");
	}

	public PlaceHolderPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageLoader = new BeeImageLoader("beehive");
	}

	public static PlaceHolderPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		PlaceHolderPlugin placeHolderPlugin = new PlaceHolderPlugin(context);
		// The image settings go in before the view is attached, because viewInflated reads these
		// fields and uses only what is stored at that moment.
		placeHolderPlugin.setPlaceHolderDrawable(uiConfig.placeHolderId, uiConfig.placeHolderDefaultDrawable, config.businessId);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentContainer.addView(placeHolderPlugin, params);
		placeHolderPlugin.showControl(false, false);
		return placeHolderPlugin;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_place_holder;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		placeHolderView = (ImageView) findViewById(R.id.iv_place_holder);
		placeHolderView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mOperListener != null) {
					mOperListener.onPlay();
				}
			}
		});
		if (touchListener != null) {
			placeHolderView.setOnTouchListener(touchListener);
		}
		// The stored drawable is shown at once, and the loader receives the same drawable together
		// with the id.
		if (placeHolderDrawable != null) {
			placeHolderView.setImageDrawable(placeHolderDrawable);
		}
		imageLoader.loadPlaceHolder(placeHolderView, placeHolderId, placeHolderDrawable);
	}
	
	public void setPlaceHolderDrawable(String placeHolderId, Drawable placeHolderDrawable, String businessId) {
		this.placeHolderId = placeHolderId;
		this.placeHolderDrawable = placeHolderDrawable;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener touchListener) {
		this.touchListener = touchListener;
		if (placeHolderView != null) {
			placeHolderView.setOnTouchListener(touchListener);
		}
	}
	
	
}
