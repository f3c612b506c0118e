/*
 * Supplies the default ad content size and the dp-or-px unit mode, read from the application's
 * manifest meta-data and cached in the single enum instance. It also converts sizes into pixels
 * according to that mode. Layers call width() and height() for the configured numbers, and size()
 * or the limit methods for pixel values.
 */
package com.mpaas.cdp.ui.layer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.api.MCdpApi;

public enum ContentSizeApi {
	
	API;
	
	/**
	 * These defaults, in dp, are used when there is no manifest meta-data or it lacks the size
	 * keys.
	 */
	public static final int IMG_WIDTH = 253;
	public static final int IMG_HEIGHT = 316;
	
	private static final String DP = "dp";
	private static final String PX = "px";
	
	private Integer defaultHeight = null;
	private Integer defaultWidth = null;
	private String mode = null;
	
	private String mode(){
		// The mode is read again from the manifest while it is still empty, and is cached once it
		// is set.
		if(TextUtils.isEmpty(mode)){
			mode = contentPx();
		}
		return mode;
	}
	
	private String contentPx(){
		Bundle metaBundle = metaInfo();
		if(null != metaBundle){
			//px/dp
			return metaBundle.getString("com.mpaas.cdp.space.dpmode", DP);
		}else{
			return DP;
		}
	}

	public final int height(){
		// Read from meta-data on the first call, then served from the cached field.
		if(defaultHeight == null){
			defaultHeight = contentHeight() ;
		}
		return defaultHeight;
	}
	public final int width(){
		if(defaultWidth == null){
			defaultWidth = contentWidth() ;
		}
		return defaultWidth;
	}
	
	private int contentHeight(){
		Bundle metaBundle = metaInfo();
		if(null != metaBundle){
			return metaBundle.getInt("com.mpaas.cdp.space.height", IMG_HEIGHT);
		}else{
			return IMG_HEIGHT;
		}
	}
	
	private int contentWidth(){
		Bundle metaBundle = metaInfo();
		if(null != metaBundle){
			return metaBundle.getInt("com.mpaas.cdp.space.width", IMG_WIDTH);
		}else{
			return IMG_WIDTH;
		}
	}

	private Bundle metaInfo(){
		Context context = appContext();
		ApplicationInfo metaDataInfo;
		try {
			// A missing package only logs the stack trace and returns null, which each caller
			// treats as meaning the defaults.
			metaDataInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return metaDataInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int size(double size){
		return size(appContext(), size);
	}
	private static Context appContext(){
	    return MCdpApi.API.api().getApplicationContext();
	}
	
	/**
	 * dp2px/px : size
	 * @param context context
	 * @param size dp/px
	 * @return px
	 */
	public static int size(Context context, double size){
		// Only the exact value px skips conversion. The default dp, or any other value, goes
		// through dip2px, and the int cast first drops any fraction, so 158.7 becomes 158.
		if(TextUtils.equals(API.mode(), PX)){
			return (int)size;
		}
		
		return DensityUtil.dip2px(context, (int)size);
	}

	/**
	 * height 
	 * @return px
	 */
	public final float heightLimit() {
		// The configured height converted to px; for example, 316 dp at density 2 gives 632.
		return size(ContentSizeApi.API.height()) * 1.0f;
	}

	/**
	 * width
	 * @return px
	 */
	public final float widthLimit() {
		return size(ContentSizeApi.API.width()) * 1.0f;
	}
	
}
