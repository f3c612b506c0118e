/*
 * A FrameLayout that stacks a Lottie animation view with a placeholder ImageView on top and drives
 * playback from data prepared by an AssetsLoader. The play, pause, stop and goTo commands are
 * wrapped in Runnables and handed to mLoader.waitLatchThenDo rather than run directly. applyParams
 * registers this player as the loader's play-controller preparer and as its data-status listener.
 * When the JSON or bitmaps load or fail, setPlayerParams either configures speed, repeats,
 * composition and auto-play, or falls back to the placeholder. A "players"/"frameControl" section
 * in the JSON creates a FramePlayController, which play() and stop() then use; listeners added
 * through addAnimatorListener are tracked so destroy can detach them and recycle asset bitmaps.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.JsonReader;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.lottie.ImageAssetDelegate;
import com.alipay.android.phone.lottie.LottieAnimationView;
import com.alipay.android.phone.lottie.LottieImageAsset;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.mobile.beehive.lottie.TraceUtils;
import com.mpaas.mobile.beehive.lottie.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own animator listener (registered in the constructor) and as the loader's
 * IPreparePlayController, so frame-control parsing calls back into this class.
 */
public class LottiePlayer extends FrameLayout implements Animator.AnimatorListener, AssetsLoader.IPreparePlayController, ILottiePlayer {

    private static final String TAG = "LottiePlayer";
    public static final String KEY_PLAYERS = "players";
    public static final String KEY_FRAME_CONTROL = "frameControl";

    protected AssetsLoader mLoader;
    protected LottieAnimationView mLottieAnimationView;
    protected ImageView mPlaceholder;

    /**
     * 当前播放进度
     */
    protected float mProgress = 0.0f;

    /**
     * Holds the same value as source and is only appended to log lines to tell players apart.
     */
    protected String lottieSource = "";

    /**
     * Stays null unless a preparePlayController overload finds at least one frame-control command;
     * when set, play() and stop() go through it instead of the plain progress path.
     */
    private FramePlayController framePlayController;
    /**
     * Passed to the AssetsLoader and to every trace event as the caller's source tag.
     */
    private String source = "";

    /**
     * 最近一次动画执行表达式时间
     */
    private long latestParamsTimestamp = -1;

    /**
     * 最近一次动画资源md5
     */
    private String latestLottieJsonMd5 = null;

    public LottiePlayer(Context context) {
        this(context, "unknown");
    }

    /**
     * The placeholder is added after the animation view so it draws above it. The player registers
     * itself through addAnimatorListener rather than directly on the view, so it lands in
     * listeners and is removed again by destroy.
     */
    public LottiePlayer(Context context, String source) {
        super(context);

        this.lottieSource = source;
        this.source = source;

        mLoader = new AssetsLoader(getContext(), source);
        mLottieAnimationView = new LottieAnimationView(context);
        mPlaceholder = new ImageView(context);

        this.addView(mLottieAnimationView);
        this.addView(mPlaceholder);

        this.addAnimatorListener(this);

        mLottieAnimationView.setImageAssetsFolder("");

        LogUtils.i(TAG, "new LottiePlayer@" + this + " source : " + source);
    }

    @Override
    public void play() {
        // Without a frame controller, play resumes from mProgress, which pause and goToAndStop
        // store and goToAndPlay resets to 0, so a plain play after goToAndPlay starts from the
        // beginning.
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "play() " + lottieSource + " param -> " + mLoader.getParams());
                trace("play");
                if (framePlayController != null) {
                    LogUtils.i(TAG, "framePlayController play() " + lottieSource);
                    framePlayController.play();
                } else {
                    LogUtils.i(TAG, "default play() " + lottieSource);
                    goToAndPlay(mProgress);
                }
            }
        });
    }

    @Override
    public void play(float minProgress, float maxProgress) {
        // Clamps both ends into 0..1, so play(-0.2f, 1.5f) plays the whole range 0..1; the frame
        // overload below passes its numbers through unclamped.
        final float finalStartProgress = Math.min(Math.max(minProgress, 0.0f), 1.0f);
        final float finalEndProgress = Math.min(Math.max(maxProgress, 0.0f), 1.0f);
        mLoader.waitLatchThenDo(new Runnable() {
            public void run() {
                LogUtils.i(TAG, "play(" + finalStartProgress + "f, " + finalEndProgress + "f)" + lottieSource);
                trace("playFromMinToMaxProgress");
                mLottieAnimationView.playAnimation(finalStartProgress, finalEndProgress);
            }
        });
    }

    @Override
    public void play(final int minFrame, final int maxFrame) {
        mLoader.waitLatchThenDo(new Runnable() {
            public void run() {
                LogUtils.i(TAG, "play(" + minFrame + ", " + maxFrame + ")" + lottieSource);
                trace("playFromMinToMaxFrame");
                mLottieAnimationView.playAnimation(minFrame, maxFrame);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return mLottieAnimationView.isAnimating();
    }

    @Override
    public void pause() {
        // Cleared at once, not inside the deferred Runnable, so the 300 ms replay check in
        // setPlayerParams cannot pass until the next goToAndPlay: ts minus -1 is far above 300.
        latestParamsTimestamp = -1;
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "pause() " + lottieSource);
                trace("pause");
                // The position is read before pausing so a later play() can continue from it
                // through goToAndPlay(mProgress).
                mProgress = mLottieAnimationView.getProgress();
                mLottieAnimationView.pauseAnimation();
            }
        });
    }

    @Override
    public void stop() {
        latestParamsTimestamp = -1;
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "stop() " + lottieSource);
                trace("stop");
                if (framePlayController != null) {
                    framePlayController.stop();
                }
                // Rewinds the view to its first frame before cancelling, so a stopped player shows
                // the start of the animation.
                mLottieAnimationView.setProgress(0);
                mLottieAnimationView.cancelAnimation();
            }
        });
    }

    @Override
    public void goToAndStop(final float progress) {
        final float finalProgress = Math.min(Math.max(progress, 0.0f), 1.0f);
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "goToAndStop(" + finalProgress + ") " + lottieSource);
                trace("goToAndStop");
                // Cancelling first keeps a running animation from moving the progress away again;
                // mProgress is saved so the next play() starts here.
                mLottieAnimationView.cancelAnimation();
                setProgress(finalProgress);
                mProgress = finalProgress;
            }
        });
    }

    @Override
    public void goToAndPlay(final float progress) {
        final float finalProgress = Math.min(Math.max(progress, 0.0f), 1.0f);
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "goToAndPlay(" + finalProgress + ") " + lottieSource);
                trace("goToAndPlay");
                // Marks when playback began; setPlayerParams compares against this to detect the
                // same JSON being set again within 300 ms.
                latestParamsTimestamp = System.currentTimeMillis();
                // The animation is started first and then jumped to the requested point; mProgress
                // is zeroed because that resume point has now been used.
                mLottieAnimationView.playAnimation();
                setProgress(finalProgress);
                mProgress = 0.0f;
            }
        });
    }

    @Override
    public void setProgress(float progress) {
        // Unlike the goTo methods, this applies immediately and is not deferred through the
        // loader.
        progress = Math.min(Math.max(progress, 0.0f), 1.0f);
        mLottieAnimationView.setProgress(progress);
    }

    @Override
    public float getProgress() {
        return mLottieAnimationView.getProgress();
    }

    @Override
    public void setSpeed(float speed) {
        // The speed is also written into the params because onAnimationRepeat reads it back to
        // flip direction, and setPlayerParams reapplies it from there.
        mLoader.getParams().setSpeed(speed);
        mLottieAnimationView.setSpeed(speed);
        trace("setSpeed");
    }

    /**
     * @param repeatCount: is infinite loop if <0, else is repeatCount
     */
    @Override
    public void setRepeatCount(int repeatCount) {
        mLoader.getParams().setRepeatCount(repeatCount);
        // A negative count switches to endless looping; zero or more turns looping off and sets
        // the repeat count on the view.
        if (repeatCount < 0) {
            mLottieAnimationView.loop(true);
        } else {
            mLottieAnimationView.loop(false);
            mLottieAnimationView.setRepeatCount(repeatCount);
        }
    }

    @Override
    public long getDuration() {
        trace("getDuration");
        return mLottieAnimationView.getDuration();
    }

    @Override
    public void downgradeToPlaceholder() {
        // Posted to the main thread because it can be reached from fetchBitmap and loader
        // callbacks; it is not gated by the loader latch, unlike the playback commands.
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                trace("downgradeToPlaceholder");
                LogUtils.i(TAG, "downgradeToPlaceholder()." + mLoader.getParams().getPlaceholder());
                LogUtils.i(TAG, "downgradeToPlaceholder()." + lottieSource);
                mLottieAnimationView.cancelAnimation();//停止动画
                mLottieAnimationView.setVisibility(GONE);
                mPlaceholder.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void applyParams(LottieParams params) {
        // Both the prepare controller and the status listener are set before mLoader.applyParams,
        // so callbacks raised while loading reach this player.
        mLoader.setIPrepareController(this);

        mLoader.setOnDataStatusChangedListener(new AssetsLoader.OnDataStatusChangedListener() {
            @Override
            public void onJsonLoadFailed(String failedMessage) {
                LogUtils.i(TAG, "onJsonLoadFailed : " + failedMessage);
                // A JSON failure still goes to setPlayerParams, whose isLoadSuccess check chooses
                // between configuring the animation and the placeholder path.
                setPlayerParams();
            }

            @Override
            public void onJsonLoadReady() {
                if (mILottieDataStatus != null) {
                    mILottieDataStatus.onDataLoadReady();
                }
            }

            @Override
            public void onJsonReady() {
            }

            @Override
            public void onPlaceholderLoaded() {
                // 先显示占位图，动画开始更新后隐藏
                mPlaceholder.setVisibility(VISIBLE);
                // The placeholder is hidden on the first animation frame update; each
                // onPlaceholderLoaded call adds another such update listener to the view.
                mLottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mPlaceholder.setVisibility(GONE);
                    }
                });
                mPlaceholder.setImageBitmap(mLoader.getParams().getPlaceHolderAsset().getBitmap());
            }

            @Override
            public void onBitmapsLoaded() {
                setPlayerParams();
            }

            @Override
            public void onBitmapsLoadFailed(String failedMessage) {
                LogUtils.i(TAG, "onBitmapsLoadFailed : " + failedMessage);
                trace("createFail");

                // The status listener hears about the bitmap failure here, before setPlayerParams
                // decides how to continue.
                if (mILottieDataStatus != null) {
                    mILottieDataStatus.onDataFailed(mLoader.getFailedMessage());
                }
                setPlayerParams();
            }

        });
        mLoader.applyParams(params);
    }

    /**
     * Snapshot taken by detach; attach only reloads and plays when the animation was running at
     * detach time.
     */
    protected boolean mIsPlaying = false;

    @Override
    public void attach() {
        if (mIsPlaying) {
            // Runs the full load again with the params kept in the loader, then queues play behind
            // it.
            applyParams(mLoader.getParams());
            play();
        }
    }

    @Override
    public void detach() {
        // Read before pause(), since pausing ends the animating state this value records.
        mIsPlaying = isPlaying();
        pause();
    }

    @Override
    public void destroy() {
        // Removes every tracked listener from the view, including this player itself; removing
        // through the iterator avoids a ConcurrentModificationException while looping.
        Iterator<Animator.AnimatorListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Animator.AnimatorListener listener = iterator.next();
            mLottieAnimationView.removeAnimatorListener(listener);
            iterator.remove();
        }
        mLottieAnimationView.cancelAnimation();
        this.mILottieDataStatus = null;
        // Recycles each asset bitmap and drops its bytes, so images are not usable after destroy.
        for (Map.Entry<String, LottieParams.Asset> entry : mLoader.getParams().getAssets().entrySet()) {
            LottieParams.Asset asset = entry.getValue();
            Bitmap bitmap = asset.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            asset.setBytes(null);
        }
    }

    @Override
    public LottieAnimationView getLottie() {
        return mLottieAnimationView;
    }

    /**
     * Mirrors the listeners added to the view so destroy can find and detach them.
     */
    protected List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();

    @Override
    public void addAnimatorListener(Animator.AnimatorListener pListener) {
        listeners.add(pListener);
        mLottieAnimationView.addAnimatorListener(pListener);
    }

    @Override
    public void removeAnimatorListener(Animator.AnimatorListener pListener) {
        listeners.remove(pListener);
        mLottieAnimationView.removeAnimatorListener(pListener);
    }

    /**
     * Applies the loaded params to the view once the loader latch allows it, or falls back to the
     * placeholder when loading did not succeed.
     */
    private void setPlayerParams() {
        mLoader.waitLatchThenDo(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "setPlayerParams....");
                if (mLoader.isLoadSuccess()) {
                    LottieParams params = mLoader.getParams();

                    mLottieAnimationView.useHardwareAcceleration();
                    mLottieAnimationView.setImageAssetDelegate(mImageAssetDelegate);

                    // Goes through this class's setters, so speed and repeat count are also
                    // written back into the params.
                    setSpeed(params.getSpeed());
                    setRepeatCount(params.getRepeatCount());

                    //优化次数
                    if (params.isOptimize() && params.getRepeatCount() == -1) {
                        // Only for optimized params that loop endlessly (repeat count -1);
                        // LottieHelper then adjusts the view's repeat setting.
                        LottieHelper.setLottieRepeatCount(mLottieAnimationView);
                    }

                    //重复播放设置
                    if (params.isAutoReverse()) {
                        // Forward and backward runs each count as a repeat, and onAnimationRepeat
                        // flips direction between them: repeatCount 2 gives 2*2+1 = 5. Any
                        // negative count gives a negative result (-1 gives -1), which keeps
                        // endless looping.
                        int reverseRepeatCount = params.getRepeatCount() * 2 + 1;
                        if (reverseRepeatCount < 0) {
                            mLottieAnimationView.loop(true);
                        } else {
                            mLottieAnimationView.loop(false);
                            mLottieAnimationView.setRepeatCount(reverseRepeatCount);
                        }
                    }

                    // A ready composition is preferred; the raw JSON string is only parsed when
                    // none is present.
                    if (params.getLottieComposition() != null) {
                        mLottieAnimationView.setComposition(params.getLottieComposition());
                    } else if (!TextUtils.isEmpty(params.getLottieJson())) {
                        String lottieJsonString = params.getLottieJson();
                        mLottieAnimationView.setAnimationFromJson(lottieJsonString);
                        //相同资源在300毫秒内重复初始化时重新播放
                        String lottieMd5 = MD5Util.encrypt(lottieJsonString);
                        // Replays only when auto-play is off, goToAndPlay ran within 300 ms, and
                        // the JSON's MD5 matches the last one: goToAndPlay at t=1000 and the same
                        // JSON at t=1200 gives 200 <= 300, so play() is called. The MD5 is
                        // recorded either way.
                        long ts = System.currentTimeMillis();
                        if (!params.isAutoPlay() && (ts - latestParamsTimestamp) <= 300 && StringUtils.equals(lottieMd5, latestLottieJsonMd5)) {
                            LogUtils.w(TAG, "相同资源在短时间多次初始化，时间间隔：" + (ts - latestParamsTimestamp) + ",multiUpdateSwitchValue=300 @" + lottieSource);
                            play();
                        }
                        latestLottieJsonMd5=lottieMd5;

                    } else {
                        LogUtils.e(TAG, "empty lottie json:  element id -> " + mLoader.getParams().getElementId());
                    }

                    // Queued through play(), so a frame controller, if present, drives auto-play
                    // as well.
                    if (params.isAutoPlay()) {
                        play();
                    }

                    LogUtils.i(TAG, "onDataReady " + lottieSource);
                    trace("createSuccess");
                    if (mILottieDataStatus != null) {
                        mILottieDataStatus.onDataReady();
                    }

                } else {
                    // The placeholder is shown before the failure is traced and reported.
                    downgradeToPlaceholder();
                    LogUtils.i(TAG, "onDataFailed: " + mLoader.getFailedMessage() + ", " + lottieSource);
                    trace("createFail");
                    if (mILottieDataStatus != null) {
                        mILottieDataStatus.onDataFailed(mLoader.getFailedMessage());
                    }

                }
            }
        });
    }

    /**
     * Supplies image layers by asset id from the loader's params. A missing bitmap is logged and
     * traced, switches to the placeholder if one is configured, and is replaced by a new 1x1
     * ALPHA_8 bitmap so rendering continues.
     */
    private ImageAssetDelegate mImageAssetDelegate = new ImageAssetDelegate() {
        @Override
        public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
            String id = lottieImageAsset.getId();
            LottieParams.Asset value = mLoader.getParams().getAssets().get(id);
            if (value != null && value.getBitmap() != null) {
                TraceUtils.trace("loadImageSuccess",id);
                LogUtils.i(TAG, "fetchBitmap success,id=" + id + "," + lottieSource);
                return value.getBitmap();
            }

            LogUtils.e(TAG, "fetchBitmap failed,id=" + id + "," + lottieSource);
            TraceUtils.trace("loadImageFailed",id);
            if (!TextUtils.isEmpty(mLoader.getParams().getPlaceholder())) {
                //降级图片
                downgradeToPlaceholder();
            }

            //图片缺失时返回透明bitmap
            Bitmap transparent = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            return transparent;
        }
    };

    @Override
    public void onAnimationStart(Animator animation) {
        LogUtils.i(TAG, "onAnimationStart," + lottieSource);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.i(TAG, "onAnimationEnd," + lottieSource);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LogUtils.i(TAG, "onAnimationCancel," + lottieSource);
    }

    /**
     * With auto-reverse on, each repeat negates the stored speed and sets it again, so direction
     * alternates: 1.0, then -1.0, then 1.0.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {
        LogUtils.i(TAG, "onAnimationRepeat," + lottieSource);
        if (mLoader.getParams() == null) {
            return;
        }

        if (mLoader.getParams().isAutoReverse()) {
            setSpeed(mLoader.getParams().getSpeed() * -1);
        }
    }

    /**
     * When set, this callback takes over variable filling from the default substitution in
     * fillVariableValue.
     */
    public static interface OnFillVariableValueListener {
        public void onFillVariableValue(Map<String, String> params);
    }

    protected OnFillVariableValueListener mVariableFilledListener;
    /**
     * Receives data-ready and data-failed reports; destroy clears it so no report follows.
     */
    protected ILottieDataStatus mILottieDataStatus;

    /**
     * 变量参数填充
     *
     * @param params 变量参数
     */
    public void fillVariableValue(Map<String, String> params) {
        LogUtils.i(TAG, "fillVariableValue ->" + params.toString());
        if (mVariableFilledListener != null) {
            // A registered listener replaces the default path completely; the loader's params are
            // then left untouched.
            mVariableFilledListener.onFillVariableValue(params);
        } else {
            //做最简单的变量动画参数替换
            mLoader.getParams().setLottieParams(params);
            mLoader.getParams().setupLottieJsonWithVariableParams();
            mLoader.prepareAssetsAndPlayController(mLoader.getParams().getLottieJson());
        }
    }

    public void setLottieDataStatus(ILottieDataStatus listener) {
        this.mILottieDataStatus = listener;
    }

    @Override
    public void preparePlayController(JSONObject lottieJson) {
    }

    @Override
    public void preparePlayController(org.json.JSONObject lottieJson) {
        // Expects a shape like {"players": {"frameControl": [...]}}; a controller is only built
        // for a non-empty array, and a JSONException is logged while any earlier controller stays
        // in place.
        LogUtils.i(TAG, "preparePlayControl : hasPlayers=" + lottieJson.has(KEY_PLAYERS) + "," + lottieSource);
        if (lottieJson.has(KEY_PLAYERS)) {
            try {
                org.json.JSONObject playersObj = lottieJson.getJSONObject(KEY_PLAYERS);
                if (null != playersObj && playersObj.has(KEY_FRAME_CONTROL)) {
                    JSONArray frameControlArray = playersObj.getJSONArray(KEY_FRAME_CONTROL);
                    if (null != frameControlArray && frameControlArray.length() > 0) {
                        LogUtils.i(TAG, "创建framePlayController," + lottieSource);
                        framePlayController = new FramePlayController(frameControlArray, LottiePlayer.this);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "解释Lottie播放控制参数异常:" + e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void preparePlayController(JsonReader lottieJsonReader) {
        // LottieHelper parses the commands from the stream; a controller is created only when at
        // least one command comes back.
        FramePlayController.FramePlayCommand[] frameCommands = LottieHelper.preparePlayControl(lottieJsonReader, this);
        if (frameCommands.length > 0) {
            framePlayController = new FramePlayController(frameCommands, LottiePlayer.this);
        }
    }

    /**
     * Attaches the params' source data to the event when params exist, otherwise a null map.
     */
    private void trace(String event) {
        if (mLoader.getParams() == null) {
            TraceUtils.trace(event, source, (Map<String, String>) null);
        } else {
            TraceUtils.trace(event, source, mLoader.getParams().getSourceData());
        }
    }

    public void setOnFillVariableValueListener(OnFillVariableValueListener variableFilledListener) {
        this.mVariableFilledListener = variableFilledListener;
    }
}
