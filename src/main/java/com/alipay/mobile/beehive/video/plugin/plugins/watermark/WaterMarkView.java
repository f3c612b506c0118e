/*
 * init inflates the layout and finds the three child views once. Each show method gives one child
 * fresh layout params and makes it visible, and each hide method sets it GONE, so a show after a
 * hide brings the child back. Server positions go through place, which sets left and top margins,
 * while the default mark is anchored to the top right. The server image loads through
 * MultimediaImageService, which is looked up with MicroServiceUtil. show and isShowing cover only
 * the overlay as a whole, not its children.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.watermark;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.beevideo.R;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Watermark;

/**
 * The overlay of the watermarks on the video (layout_player_watermark): the watermark image, the
 * uploader's number and the licence number, each placed at the position the server gives in
 * pixels from the top left corner.
 */
public class WaterMarkView extends RelativeLayout {
    /**
     * Set once by init; the layout must contain these ids, or later calls on them throw a
     * NullPointerException.
     */
    private ImageView waterMark;
    private TextView youkuNum;
    private TextView licenseNum;

    public WaterMarkView(Context context) {
        super(context);
        init(context);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_player_watermark, this);
        waterMark = findViewById(R.id.water_mark);
        youkuNum = findViewById(R.id.youku_num);
        licenseNum = findViewById(R.id.license_num);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Each call makes new params, so a rule from an earlier call, such as ALIGN_PARENT_RIGHT from
     * showDefaultWaterMark, is dropped. Coordinates are truncated toward zero; for example, x 12.7
     * gives a left margin of 12.
     */
    private static void place(View view, float x, float y, int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        view.setLayoutParams(params);
        view.setVisibility(VISIBLE);
    }

    /** The player's own mark in the top right corner: the exclusive one for an exclusive show; half size in the small player. */
    public void showDefaultWaterMark(boolean exclusive, boolean smallMode) {
        int width = getResources().getDimensionPixelSize(exclusive ? R.dimen.exclusive_watermark_width : R.dimen.watermark_width);
        int height = getResources().getDimensionPixelSize(exclusive ? R.dimen.exclusive_watermark_height : R.dimen.watermark_height);
        // Small mode halves both sides with integer division; for example, 75 by 40 pixels gives
        // 37 by 20. The margins below are not halved.
        LayoutParams params = new LayoutParams(smallMode ? width / 2 : width, smallMode ? height / 2 : height);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.watermark_margin_top);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.watermark_margin_right);
        // Replaces any params that place set, so the mark goes back to the top right.
        waterMark.setLayoutParams(params);
        waterMark.setImageResource(exclusive ? R.drawable.exclusive_water_mark : R.drawable.play_water_mark);
        waterMark.setVisibility(VISIBLE);
    }

    public void hideWaterMark() {
        waterMark.setVisibility(GONE);
    }

    /** The server's watermark image, loaded from its url. */
    public void showWaterMark(Watermark watermark, String url, float x, float y, int width, int height, boolean fullScreen) {
        // Placed and shown before the load starts, so the view already has its size and position
        // while the image arrives.
        place(waterMark, x, y, width, height);
        MultimediaImageService imageService = MicroServiceUtil.getService(MultimediaImageService.class);
        // Without the service, the view is still shown and keeps whatever drawable it had, such as
        // the default mark.
        if (imageService != null) {
            APImageLoadRequest request = new APImageLoadRequest();
            request.imageView = waterMark;
            request.path = url;
            request.width = width;
            request.height = height;
            imageService.loadImage(request, "beevideo");
        }
    }

    /** The show's licence number under the mark, while the server names no number of its own. */
    public void showDefaultYoukuNumAndLicenseNum(SdkVideoInfo videoInfo) {
        Show show = videoInfo.getVideoInfo() == null ? null : videoInfo.getVideoInfo().getShow();
        if (show != null && !TextUtils.isEmpty(show.copyright)) {
            licenseNum.setText(show.copyright);
            licenseNum.setVisibility(VISIBLE);
        }
    }

    public void hideDefaultYoukuNumAndLicenseNum() {
        youkuNum.setVisibility(GONE);
        licenseNum.setVisibility(GONE);
    }

    public void showYoukuNum(Watermark watermark, float x, float y) {
        // WRAP_CONTENT lets the text decide the size; x and y set only its top left corner.
        youkuNum.setText(watermark.text);
        place(youkuNum, x, y, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void hideYoukuNum() {
        youkuNum.setVisibility(GONE);
    }

    public void showLicenseNum(Watermark watermark, float x, float y) {
        licenseNum.setText(watermark.text);
        place(licenseNum, x, y, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void hideLicenseNum() {
        licenseNum.setVisibility(GONE);
    }
}
