/*
 * Overlays image watermarks and the two text labels held in youkuNumWatermark and
 * licenseNumWatermark on a video player, driven by player events. consumeEvent dispatches four
 * event URIs: video-info success parses the Watermark array through constructWaterMarks, which
 * sorts text and image entries into fields and picks currentWatermark for the present screen mode,
 * and real start parses it again if no currentWatermark was picked. Position updates then show or
 * hide each item as the playback position enters or leaves one of its DisplayDTOS time windows,
 * and screen mode changes swap currentWatermark. Image watermarks are either drawn by
 * WaterMarkView (refWnd 0) or handed to the player as a local file with relative offsets, so they
 * are first downloaded on an IO executor into a folder on external storage. waterMarkView must be
 * set in viewInflated before any event arrives.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.watermark;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.monitor.traffic.AOPHelper;
import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.DisplayDTOS;
import com.youku.upsplayer.module.Watermark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WaterMarkPlugin extends BaseUIPlugin {
    /**
     * Built once at class load from the external storage root; every image watermark is cached
     * here under the last path segment of its URL, so two URLs with the same file name share one
     * file.
     */
    private static final String picDir = Environment.getExternalStorageDirectory().getPath() + "/alipay/pictures/";

    /**
     * Applied once to a watermark's first display entry when videoInfo.isHls() is true.
     */
    private float scaleRatio = 0.35f;

    /**
     * One slot per displayMode (3, 1, 2, 0 for these four); constructWaterMarks fills them and
     * currentWatermark points at whichever applies to the present screen mode.
     */
    private Watermark smallWatermark;
    private Watermark horizontalWatermark;
    private Watermark verticalWatermark;
    private Watermark allModeWatermark;
    private Watermark currentWatermark;
    /**
     * Text watermarks (rsType 1) picked by type 2 and type 3; when several entries share a type,
     * the last one in the array wins.
     */
    private Watermark youkuNumWatermark;
    private Watermark licenseNumWatermark;
    private WaterMarkView waterMarkView;
    /**
     * Local file paths kept parallel to the watermark slots above; currentWatermarkPath is always
     * reassigned together with currentWatermark.
     */
    private String smallWatermarkPath;
    private String horizontalWatermarkPath;
    private String verticalWatermarkPath;
    private String allModeWatermarkPath;
    private String currentWatermarkPath;
    /**
     * Edge flags: each is set when its item is shown and cleared when it is hidden, so a position
     * tick inside the same time window does not redraw the item again.
     */
    private boolean waterMarkShown = false;
    private boolean youkuNumShown = false;
    private boolean licenseNumShown = false;
    /**
     * Computed in onRealVideoStart; until that event runs it is false, so only watermarks with
     * rsType 2 can be shown by position updates.
     */
    private boolean shouldShowWaterMark;
    /**
     * Set once the default watermark is shown, and never cleared here; onScreenModeChange then
     * redraws the default watermark for the new size.
     */
    private boolean defaultWaterMarkShowing;
    /**
     * Kept from the video-info event so onScreenModeChange can read isExclusive() later; it may be
     * null.
     */
    private SdkVideoInfo videoInfo;
    /**
     * True while the default labels from the first position-update branch are on screen, so they
     * are hidden only once after position 5000 is passed.
     */
    boolean mHasShowDefaultYoukuNumberAndLicenseNum = false;
    /**
     * Set on the calling thread when a download is scheduled, while misFileDownloaded is set by
     * the IO worker on success; in-video display needs the file to exist and either no download
     * scheduled or one finished.
     */
    boolean mIsFileDownLoading = false;
    boolean misFileDownloaded = false;

    public WaterMarkPlugin(Context context) {
        super(context);
    }

    public WaterMarkPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the plugin, makes it visible and adds it to mainLayout with wrap-content size; the
     * caller gets the same instance that is now a child of mainLayout.
     */
    public static WaterMarkPlugin createPlugin(Context context, UIConfig uiConfig,
                                               VideoConfig playerCfg, FrameLayout mainLayout) {
        WaterMarkPlugin waterMarkPlugin = new WaterMarkPlugin(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        waterMarkPlugin.setVisibility(VISIBLE);
        mainLayout.addView(waterMarkPlugin, layoutParams);
        return waterMarkPlugin;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_player_watermark_container;
    }

    @Override
    protected void onPlayerSet() {
        List<String> eventTypes = new ArrayList<>();
        eventTypes.add("beebus://playerinfo/get_video_info_success");
        eventTypes.add("beebus://playerinfo/real_video_start");
        eventTypes.add("beebus://playerinfo/current_position_update");
        eventTypes.add("beebus://ui/screen_mode_changed");

        // Registers this plugin for exactly the four URIs handled in consumeEvent; events arrive
        // only after a player is set.
        mPlayer.getEventBus().addListener(eventTypes, this);
    }

    @Override
    public boolean consumeEvent(PlayerEvent playerEvent) {
        LogUtils.debug("WaterMarkPlugin", "consumeEvent, event=" + playerEvent);
        // The do-while(false) lets each matched branch break out, so at most one handler runs per
        // event and the event is always passed on to super afterwards.
        do {
            if ("beebus://playerinfo/get_video_info_success".equals(playerEvent.uri)) {
                onGetVideoInfoSuccess((SdkVideoInfo) playerEvent.data);
                break;
            }

            if ("beebus://playerinfo/real_video_start".equals(playerEvent.uri)) {
                onRealVideoStart((SdkVideoInfo) playerEvent.data);
                break;
            }

            if ("beebus://playerinfo/current_position_update".equals(playerEvent.uri)) {
                onCurrentPositionUpdate((SdkVideoInfo) playerEvent.data);
                break;
            }

            if ("beebus://ui/screen_mode_changed".equals(playerEvent.uri)) {
                onScreenModeChange();
            }
        } while(false);

        return super.consumeEvent(playerEvent);
    }

    /**
     * The field is overwritten even with null, which later stops onScreenModeChange from redrawing
     * the default watermark.
     */
    public void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        if (videoInfo == null) {
            return;
        }

        if (videoInfo.getVideoInfo() != null) {
            Watermark[] watermarks = videoInfo.getVideoInfo().getWatermarks();
            constructWaterMarks(videoInfo, watermarks);
        }
    }

    public void onRealVideoStart(SdkVideoInfo videoInfo) {

        if (videoInfo == null)
            return;

        // Parses again only when no currentWatermark was picked; otherwise the watermark objects
        // from the earlier parse are kept.
        if (currentWatermark == null) {
            if (videoInfo.getVideoInfo() != null) {
                Watermark[] watermarks = videoInfo.getVideoInfo().getWatermarks();
                constructWaterMarks(videoInfo, watermarks);
            }
        }

        // A current-stream logo that is non-empty and not "none" counts as carrying its own
        // watermark; null, empty or "none" leaves this false.
        boolean isHasWatermark = false;
        if (null != videoInfo.getCurrentStream()) {
            String watermarkInfo = videoInfo.getCurrentStream().getLogo();
            if (!TextUtils.isEmpty(watermarkInfo)) {
                isHasWatermark = "none".equals(watermarkInfo) ? false : true;
            }
        }
        // isReady() is taken as a cached play; with no stream logo that alone is enough to show
        // the watermark.
        boolean isCache = videoInfo.isReady();
        boolean isDownloadPlayShowWaterMark = isCache && !isHasWatermark;
        Logger.d("WaterMarkPlugin", "isDownloadPlayShowWaterMark="+isDownloadPlayShowWaterMark);
        // Shown when a cached play has no watermark info, when there is no watermark info and isPanorama()
        // is false, or when isHls() is true and any image watermark exists.
        shouldShowWaterMark = isDownloadPlayShowWaterMark || (!isHasWatermark && !videoInfo.isPanorama())
                || (videoInfo.isHls() && (smallWatermark != null || horizontalWatermark != null || verticalWatermark != null || currentWatermark != null));
        LogUtils.error("WaterMarkPlugin", "onRealVideoStart, mShouldShowWaterMark=" + shouldShowWaterMark);
        // With no image watermark at all, the container is made visible either way and then shows
        // the default watermark or hides the watermark; otherwise the image watermark is placed
        // for the present position so a start after a seek lands in the right window.
        if (smallWatermark == null && horizontalWatermark == null && verticalWatermark == null && currentWatermark == null) {
            if (shouldShowWaterMark) {
                waterMarkView.show();
                Logger.d("WaterMarkPlugin", "showDefaultWaterMark");
                // Default watermark uses its small layout when the player is not full screen.
                boolean isSmallMode = !mPlayer.isFullScreen();
                defaultWaterMarkShowing = true;
                waterMarkView.showDefaultWaterMark(videoInfo.isExclusive(), isSmallMode);
            } else {
                waterMarkView.show();
                Logger.d("WaterMarkPlugin", "hideWaterMark");
                waterMarkView.hideWaterMark();
            }
        } else {
            //update video seek watermark;
            updateWaterMarkForPosition(videoInfo, mPlayer.getCurrentPosition());
        }
    }

    /**
     * Shows or hides currentWatermark at a position change; it acts only when the position crosses
     * into or out of a display window, using waterMarkShown to detect the crossing.
     */
    private void updateWaterMarkForPosition(SdkVideoInfo videoInfo, long currentPosition) {

        if (videoInfo == null)
            return;

        // rsType 2 is shown even when shouldShowWaterMark is false.
        if (currentWatermark != null && (shouldShowWaterMark || currentWatermark.rsType == 2)) {
            // refWnd 0 means the overlay view draws the image; any other value hands the image
            // file to the player through setWaterMarkInfo, with 1 to show and 0 to hide.
            if(currentWatermark.refWnd == 0)
                waterMarkView.show();

            DisplayDTOS displayPos = findDisplayPosition(currentWatermark.displayDTOS, (int) currentPosition);

            if (displayPos != null) {
                if (!waterMarkShown) {
                    waterMarkShown = true;
                    if(currentWatermark.refWnd == 0) {
                        waterMarkView.showWaterMark(currentWatermark, currentWatermark.rsUrl
                                , displayPos.posX, displayPos.posY, displayPos.width, displayPos.height, mPlayer.isFullScreen());
                        Logger.d("WaterMarkPlugin", "showWaterMark in window");
                    }else{
                        final File watermarkFile = new File(currentWatermarkPath);
                        // Existence alone is not enough, since the download creates the empty file
                        // before writing; misFileDownloaded confirms the bytes are complete.
                        if(watermarkFile.exists()&&(!mIsFileDownLoading || (mIsFileDownLoading && misFileDownloaded) )) {//  确保下载完成后在进行显示
                            int videoWidth = mPlayer.getVideoWidth();
                            int videoHeight = mPlayer.getVideoHeight();
                            if (null != videoInfo.getCurrentStream()) {
                                videoWidth = mPlayer.getVideoWidth();
                                videoHeight = mPlayer.getVideoHeight();
                            }
                            float pixelScale = mContext.getResources().getDisplayMetrics().density;
                            float dx;
                            float dy;
                            // refCoord picks which frame edges the offsets run from: for 1, dx
                            // uses the frame width minus box width minus posX; for 2, both axes do
                            // so; for 3, only dy does; otherwise posX and posY are used as they
                            // are. With width 1280, box 100 and posX 30, case 1 divides 1150 by
                            // 1280.
                            switch (currentWatermark.refCoord) {
                                case 1:
                                    dx = (videoWidth - displayPos.width - displayPos.posX) / videoWidth;
                                    dy = displayPos.posY / videoHeight;
                                    break;
                                case 2:
                                    dx = (videoWidth - displayPos.width - displayPos.posX) / videoWidth;
                                    dy = (videoHeight - displayPos.height - displayPos.posY) / videoHeight;
                                    break;
                                case 3:
                                    dx = (displayPos.posX) / videoWidth;
                                    dy = (videoHeight - displayPos.height - displayPos.posY) / videoHeight;
                                    break;
                                default:
                                    dx = (displayPos.posX) / videoWidth;
                                    dy = (displayPos.posY) / videoHeight;
                                    break;
                            }
                            Logger.d("WaterMarkPlugin", "showWaterMark in video");
                            mPlayer.setWaterMarkInfo(1, currentWatermarkPath, displayPos.width, displayPos.height, dx, dy, pixelScale);
                        }
                    }

                }
            }

            // Leaving every window hides through the same path that showed it, either the overlay
            // view or the player with flag 0.
            if (displayPos == null && waterMarkShown) {

                Logger.d("WaterMarkPlugin", "hide watermark. currentPosition=" + currentPosition);
                waterMarkShown = false;
                if(currentWatermark.refWnd == 0)
                    waterMarkView.hideWaterMark();
                else
                    mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0,0,0f,0f,0f);
            }
        }
    }

    /**
     * Drives all three items on each tick: default labels when no text watermarks exist, then the
     * image watermark, then each text label, all from one position read.
     */
    public void onCurrentPositionUpdate(SdkVideoInfo videoInfo) {

        if (videoInfo != null) {
            // 优酷号、licence号、水印
            int currentPosition = (int) mPlayer.getCurrentPosition();

            // Without any text watermark from the video info, default labels appear while the
            // position is under 5000 and are hidden once on the first tick at or past it.
            if (licenseNumWatermark == null && youkuNumWatermark == null) {
                if (currentPosition < 5000) {
                    waterMarkView.show();
                    Logger.d("WaterMarkPlugin", "showDefaultYoukuNumAndLicenseNum");
                    waterMarkView.showDefaultYoukuNumAndLicenseNum(videoInfo);
                    mHasShowDefaultYoukuNumberAndLicenseNum = true;
                } else if (mHasShowDefaultYoukuNumberAndLicenseNum) {
                    mHasShowDefaultYoukuNumberAndLicenseNum = false;
                    Logger.d("WaterMarkPlugin", "hideDefaultYoukuNumAndLicenseNum");
                    waterMarkView.hideDefaultYoukuNumAndLicenseNum();
                }
            }

            updateWaterMarkForPosition(videoInfo, currentPosition);
            updateYoukuNum(currentPosition);
            updateLicenseNum(currentPosition);
        }
    }

    /**
     * Same crossing logic as the image watermark: show once on entering a window at its posX and
     * posY, hide once on leaving all windows.
     */
    private void updateYoukuNum(int currentPosition) {
        if (youkuNumWatermark != null) {
            DisplayDTOS youkuNumDisplayPosition = findDisplayPosition(youkuNumWatermark.displayDTOS, currentPosition);
            if (youkuNumDisplayPosition != null) {
                if (!youkuNumShown) {
                    youkuNumShown = true;
                    waterMarkView.showYoukuNum(youkuNumWatermark, youkuNumDisplayPosition.posX, youkuNumDisplayPosition.posY);
                    Logger.d("WaterMarkPlugin", "showYoukuNum!");
                }
            }

            if (youkuNumDisplayPosition == null && youkuNumShown) {
                youkuNumShown = false;
                waterMarkView.hideYoukuNum();
                Logger.d("WaterMarkPlugin", "hideYoukuNum!");
            }
        }
    }

    /**
     * Mirrors updateYoukuNum for the license label, with its own licenseNumShown flag.
     */
    private void updateLicenseNum(int currentPosition) {
        if (licenseNumWatermark != null) {
            DisplayDTOS licenseNumDisplayPosition = findDisplayPosition(licenseNumWatermark.displayDTOS, currentPosition);
            if (licenseNumDisplayPosition != null) {
                if (!licenseNumShown) {
                    licenseNumShown = true;
                    waterMarkView.showLicenseNum(licenseNumWatermark, licenseNumDisplayPosition.posX, licenseNumDisplayPosition.posY);
                    Logger.d("WaterMarkPlugin", "showLicenseNum");
                }
            }

            if (licenseNumDisplayPosition == null && licenseNumShown) {
                licenseNumShown = false;
                waterMarkView.hideLicenseNum();
                Logger.d("WaterMarkPlugin", "hideLicenseNum");
            }
        }
    }

    @Override
    protected void viewInflated(Context context, View view) {
        // Bound once here; every handler calls waterMarkView without a null check, so inflation
        // must happen first.
        waterMarkView = (WaterMarkView) view.findViewById(R.id.rl_watermark);
    }

    /**
     * Returns the window covering currentPosition, or null. A window with duration 0 is open-ended
     * and is returned at once if start has passed; other windows include both ends and the loop
     * keeps going, so the last match wins. With windows 0+5000 and 3000+5000, position 4000
     * returns the second; null input returns null.
     */
    private static DisplayDTOS findDisplayPosition(DisplayDTOS[] displayDTOSs, int currentPosition) {
        DisplayDTOS ret = null;
        if (displayDTOSs != null) {
            for (int i = 0; i < displayDTOSs.length; i++) {
                int startTime = displayDTOSs[i].start;
                if (currentPosition >= startTime && displayDTOSs[i].duration == 0) {
                    ret = displayDTOSs[i];
                    break;
                }

                int endTime = displayDTOSs[i].start + displayDTOSs[i].duration;
                if (currentPosition >= startTime
                        && currentPosition <= endTime) {
                    ret = displayDTOSs[i];
                    continue;
                }
            }
        }
        return ret;
    }

    private void constructWaterMarks(SdkVideoInfo videoInfo, Watermark[] watermarks) {
        if (watermarks == null) {
            return;
        }

        // Entries with rsType 1 are text labels kept only if their text is non-empty; every other
        // rsType with a non-empty rsUrl is an image watermark.
        for (int i = 0; i < watermarks.length; i++) {
            Watermark curWaterMark = watermarks[i];
            //优酷号/license水印
            if (curWaterMark.rsType == 1) {
                if (!TextUtils.isEmpty(curWaterMark.text)) {
                    if (curWaterMark.type == 2) {
                        youkuNumWatermark = curWaterMark;
                    }
                    if (curWaterMark.type == 3) {
                        licenseNumWatermark = curWaterMark;
                    }
                }
            }
            //为图片水印
            if (curWaterMark.rsType != 1) {
                if (!TextUtils.isEmpty(curWaterMark.rsUrl)) {
                    // Local name is the URL's last path segment, given ".png" when it has no dot:
                    // a URL ending "/mark" is stored as "mark.png".
                    String fileName = curWaterMark.rsUrl.substring(curWaterMark.rsUrl.lastIndexOf("/") + 1);
                    if (!fileName.contains(".")) {
                        fileName = fileName + ".png";
                    }
                    // For HLS the first display entry is shrunk in place by scaleRatio, e.g. width
                    // 200 becomes 70. The identity checks skip objects already held from an
                    // earlier parse, so a second pass over the same array does not shrink them
                    // again; displayDTOS must have at least one entry here.
                    if (videoInfo.isHls() && curWaterMark != allModeWatermark && curWaterMark != horizontalWatermark
                            && curWaterMark != verticalWatermark && curWaterMark != smallWatermark) {
                        DisplayDTOS cwDisplayDTOS = curWaterMark.displayDTOS[0];
                        cwDisplayDTOS.width = (int) (cwDisplayDTOS.width * scaleRatio);
                        cwDisplayDTOS.height = (int) (cwDisplayDTOS.height * scaleRatio);
                        cwDisplayDTOS.posX *= scaleRatio;
                        cwDisplayDTOS.posY *= scaleRatio;
                    }
                    File picDirFile = new File(picDir);
                    if (!picDirFile.exists()) {
                        picDirFile.mkdirs();
                    }
                    String picPath = picDir + "/" + fileName;
                    File picFile = new File(picPath);
                    // The download only starts here when the file is absent; the watermark is
                    // still assigned below, and display code waits on the download flags.
                    if (!picFile.exists()) {
                        mIsFileDownLoading = true;
                        downloadWaterMarkFile(curWaterMark.rsUrl, picPath);
                    }
                    // displayMode selects the slot; unknown modes are parsed and possibly
                    // downloaded but never shown.
                    switch (curWaterMark.displayMode) {
                        case 0:
                            allModeWatermark = curWaterMark;
                            allModeWatermarkPath = picPath;
                            break;
                        case 1:
                            horizontalWatermark = curWaterMark;
                            horizontalWatermarkPath = picPath;
                            break;
                        case 2:
                            verticalWatermark = curWaterMark;
                            verticalWatermarkPath = picPath;
                            break;
                        case 3:
                            smallWatermark = curWaterMark;
                            smallWatermarkPath = picPath;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        Logger.d("WaterMarkPlugin", "constructWaterMarks!");
        // Full screen with an orientation other than the two constants compared below leaves
        // screenMode as small screen.
        int screenOrientation = mPlayer.getScreenDirection();
        int screenMode = MODE_SMALL_SCREEN;
        if (mPlayer.isFullScreen()) {
            switch (screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    screenMode = MODE_FULL_SCREEN_HORIZONTAL;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    screenMode = MODE_FULL_SCREEN_VERTICAL;
                    break;

            }
        } else {
            screenMode = MODE_SMALL_SCREEN;
        }

        // If the mode's slot is empty, currentWatermark keeps its previous value.
        switch (screenMode) {
            case MODE_SMALL_SCREEN:
                if (smallWatermark != null) {
                    currentWatermark = smallWatermark;
                    currentWatermarkPath = smallWatermarkPath;
                }
                break;
            case MODE_FULL_SCREEN_VERTICAL:
                if (verticalWatermark != null) {
                    currentWatermark = verticalWatermark;
                    currentWatermarkPath = verticalWatermarkPath;
                }
                break;
            case MODE_FULL_SCREEN_HORIZONTAL:
                if (horizontalWatermark != null) {
                    currentWatermark = horizontalWatermark;
                    currentWatermarkPath = horizontalWatermarkPath;
                }
                break;
            default:
                break;
        }
        // An all-mode watermark overrides whatever was picked for the mode, and onScreenModeChange
        // then only redraws it.
        if (allModeWatermark != null) {
            currentWatermark = allModeWatermark;
            currentWatermarkPath = allModeWatermarkPath;
        }
    }

    private void downloadWaterMarkFile(final String remoteUrl, final String picPath) {
        TaskScheduleService scheduleService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                findServiceByInterface(TaskScheduleService.class.getName());
        // Runs on the IO executor, so the directory and file are checked again on the worker.
        scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
            @Override
            public void run() {
                File picDirFile = new File(picDir);
                if (!picDirFile.exists()) {
                    if (picDirFile.mkdir()) {
                        Logger.d("create font dir success!");
                    }
                } else {
                    Logger.d("font folder is exist.");
                }
                File downloadPicFile = new File(picPath);
                OutputStream output = null;
                InputStream input = null;
                if (!downloadPicFile.exists()) {
                    try {
                        // The empty file is created before any bytes arrive, so the file exists
                        // while the download is still running. This is why the display code checks
                        // misFileDownloaded as well as exists(). If the download fails, the empty
                        // or partial file is deleted and the flag stays false.
                        downloadPicFile.createNewFile();
                        Logger.d("create font file success!");

                        // openUrlStream rethrows its failures unchanged, so a network IOException
                        // lands in the catch below and the file is deleted.
                        input = openUrlStream(remoteUrl);
                        output = new FileOutputStream(downloadPicFile);
                        byte[] data = new byte[4096];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        input.close();
                        output.close();
                        misFileDownloaded = true;
                        Logger.d("download watermark pic file success! filePath=" + picPath);
                    } catch (IOException e) {
                        downloadPicFile.delete();
                        Logger.e("Downloading watermark file failed exception!!");
                    } finally {
                        try {
                            if (null != output) {
                                output.close();
                            }

                            if (null != input) {
                                input.close();
                            }
                        } catch (IOException e) {
                            Logger.e("Downloading watermark file failed!!");
                        }
                    }
                } else {
                    Logger.d("default file is exist!");
                }
            }
        });
    }

    /**
     * Opens an HTTP connection and reads its body through AOPHelper.getInputStream; any Throwable,
     * checked or not, leaves through rethrow as it is.
     */
    private static InputStream openUrlStream(final String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            return AOPHelper.getInputStream(urlConnection);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Works out the new screen mode as constructWaterMarks does, then swaps currentWatermark to
     * match it.
     */
    public void onScreenModeChange() {
        int screenOrientation = mPlayer.getScreenDirection();
        int screenMode = MODE_SMALL_SCREEN;

        if (mPlayer.isFullScreen()) {
            switch (screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    screenMode = MODE_FULL_SCREEN_HORIZONTAL;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    screenMode = MODE_FULL_SCREEN_VERTICAL;
                    break;
            }
        } else {
            screenMode = MODE_SMALL_SCREEN;
        }

        // An all-mode watermark fits every mode, so it is only repositioned and nothing is
        // swapped.
        if (currentWatermark != null && currentWatermark.displayMode == 0) {
            Logger.d("WaterMarkPlugin", "onScreenModeChange, OnlineWaterMarkInfo.DISPLAY_MODE_ALL");
            updateCurrentWatermark(mPlayer.isFullScreen());
            return;
        }

        // Swapping happens only while the overlay view is showing.
        if(waterMarkView.isShowing()) {
            switch (screenMode) {
                case MODE_SMALL_SCREEN:
                    // The previous watermark is hidden only when it belonged to another mode; the
                    // new slot may be null, which leaves nothing to show.
                    if (currentWatermark != null && (currentWatermark.displayMode == 1
                            || currentWatermark.displayMode == 2)) {
                        Logger.d("WaterMarkPlugin", "screenModeChange to MODE_SMALL, hide fullscreen_horizontal or fullscreen_horizontal watermark");
                        if(currentWatermark.refWnd == 0)
                            waterMarkView.hideWaterMark();
                        else
                            mPlayer.setWaterMarkInfo(0,currentWatermarkPath,0,0,0f,0f,0f);
                    }
                    currentWatermark = smallWatermark;
                    currentWatermarkPath = smallWatermarkPath;
                    if (defaultWaterMarkShowing && videoInfo != null) {
                        waterMarkView.showDefaultWaterMark(videoInfo.isExclusive(), true);
                    }
                    break;
                case MODE_FULL_SCREEN_VERTICAL:
                    if (currentWatermark != null && (currentWatermark.displayMode == 3
                            || currentWatermark.displayMode == 1)) {
                        Logger.d("WaterMarkPlugin", "screenModeChange to MODE_FULL_SCREEN_VERTICAL, hide small or fullscreen_horizontal watermark");
                        if(currentWatermark.refWnd == 0)
                            waterMarkView.hideWaterMark();
                        else
                            mPlayer.setWaterMarkInfo(0,currentWatermarkPath,0,0,0f,0f,0f);
                    }
                    currentWatermark = verticalWatermark;
                    currentWatermarkPath = verticalWatermarkPath;
                    if (defaultWaterMarkShowing && videoInfo != null) {
                        waterMarkView.showDefaultWaterMark(videoInfo.isExclusive(), false);
                    }
                    break;
                case MODE_FULL_SCREEN_HORIZONTAL:
                    if (currentWatermark != null && (currentWatermark.displayMode == 3
                            || currentWatermark.displayMode == 2)) {
                        Logger.d("WaterMarkPlugin", "screenModeChange to MODE_FULL_SCREEN, hide small or fullscreen_vertical watermark");
                        if(currentWatermark.refWnd == 0)
                            waterMarkView.hideWaterMark();
                        else
                            mPlayer.setWaterMarkInfo(0,currentWatermarkPath,0,0,0f,0f,0f);
                    }
                    currentWatermark = horizontalWatermark;
                    currentWatermarkPath = horizontalWatermarkPath;
                    if (defaultWaterMarkShowing && videoInfo != null) {
                        waterMarkView.showDefaultWaterMark(videoInfo.isExclusive(), false);
                    }
                    break;
            }
            // Redraws for the present position whatever the swap left in currentWatermark.
            updateCurrentWatermark(mPlayer.isFullScreen());
        }
    }

    /**
     * Unlike updateWaterMarkForPosition, this redraws or hides every time it is called and never
     * reads or sets waterMarkShown; offsets follow the same refCoord rules.
     */
    private void updateCurrentWatermark(boolean isFullScreen) {
        if (currentWatermark != null) {
            DisplayDTOS displayPos = findDisplayPosition(currentWatermark.displayDTOS, (int) mPlayer.getCurrentPosition());
            if (displayPos != null) {
                // 在窗口中显示水印
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.show();
                    waterMarkView.showWaterMark(currentWatermark, currentWatermark.rsUrl
                            , displayPos.posX, displayPos.posY, displayPos.width, displayPos.height, isFullScreen);
                    Logger.d("WaterMarkPlugin", "showWaterMark in window");
                } else {
                    // 在端内靠着视频帧显示水印
                    final File watermarkFile = new File(currentWatermarkPath);
                    if (watermarkFile.exists() && (!mIsFileDownLoading || (mIsFileDownLoading && misFileDownloaded))) {
                        int videoWidth = mPlayer.getVideoWidth();
                        int videoHeight = mPlayer.getVideoHeight();
                        if (null != mPlayer) {
                            videoWidth = mPlayer.getVideoWidth();
                            videoHeight = mPlayer.getVideoHeight();
                        }
                        float horizontalGap = displayPos.posX / videoWidth;
                        float verticalGap = displayPos.posY / videoHeight;
                        float pixelScale = mContext.getResources().getDisplayMetrics().density;
                        switch (currentWatermark.refCoord) {
                            case 1:
                                horizontalGap = (videoWidth - displayPos.width - displayPos.posX) / videoWidth;
                                verticalGap = displayPos.posY / videoHeight;
                                break;
                            case 2:
                                horizontalGap = (videoWidth - displayPos.width - displayPos.posX) / videoWidth;
                                verticalGap = (videoHeight - displayPos.height - displayPos.posY) / videoHeight;
                                break;
                            case 3:
                                horizontalGap = (displayPos.posX) / videoWidth;
                                verticalGap = (videoHeight - displayPos.height - displayPos.posY) / videoHeight;
                                break;
                            default:
                                horizontalGap = (displayPos.posX) / videoWidth;
                                verticalGap = (displayPos.posY) / videoHeight;
                                break;
                        }

                        Logger.d("WaterMarkPlugin", "showWaterMark in video");
                        mPlayer.setWaterMarkInfo(1, currentWatermarkPath, displayPos.width, displayPos.height, horizontalGap, verticalGap, pixelScale);
                    }
                }
            }

            if (displayPos == null) {
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.hideWaterMark();
                } else {
                    mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0f, 0f, 1f);
                }
            }
        }
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so a checked
        // exception passes through callers that do not declare it.
        throw (T) thrown;
    }

    /**
     * Values local to this class for the computed screen mode; they are compared only with each
     * other.
     */
    private static final int MODE_SMALL_SCREEN = 0;
    private static final int MODE_FULL_SCREEN_HORIZONTAL = 1;
    private static final int MODE_FULL_SCREEN_VERTICAL = 2;

}
