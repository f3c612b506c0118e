/*
 * Plays a Lottie animation as a sequence of frame ranges, each repeated a set number of times, by
 * listening to the player's animator. play() starts the current command. Each onAnimationEnd
 * either replays that command while repeats remain or moves on to the next one, stopping after the
 * last. The stop flag, set by stop(), by a cancel or by reaching the end, makes later end events
 * do nothing until play() runs again.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.animation.Animator;

import com.mpaas.mobile.beehive.lottie.util.LogUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放控制类，按帧区间和重复次数依次控制动画播放。
 */
public class FramePlayController implements Animator.AnimatorListener {

    private static final String TAG = "FramePlayController";

    private FramePlayCommand[] framePlayCommands;
    /**
     * Index of the command now playing; it equals the array length once the sequence has finished.
     */
    private int currentCommandIndex = 0;
    private FramePlayCommand currentCommand = null;
    private LottiePlayer lottiePlayer;
    /**
     * Checked at every animation end, and only play() clears it.
     */
    private boolean stop = false;

    /**
     * One frame range: play() plays start to end once, and repeatCount counts the extra plays
     * still owed. A count of 2 plays the range three times: end events take it from 2 to 1 and
     * from 1 to 0, each followed by a replay, and the next end moves on.
     */
    public static class FramePlayCommand {
        private LottiePlayer lottiePlayer;
        private int start;
        private int end;
        private int repeatCount;
        /**
         * Kept so FramePlayController.play() can restore repeatCount when it restarts the
         * sequence.
         */
        private final int configuredRepeatCount;

        public FramePlayCommand(LottiePlayer lottiePlayer, int start, int end, int repeatCount) {
            this.lottiePlayer = lottiePlayer;
            this.start = start;
            this.end = end;
            this.repeatCount = repeatCount;
            this.configuredRepeatCount = repeatCount;
        }

        public void play() {
            LogUtils.i(TAG, "Command play repeatCount=" + repeatCount + ","
                    + lottiePlayer.lottieSource);
            lottiePlayer.play(start, end);
        }

        public void repeatPlay() {
            LogUtils.i(TAG, "Command repeatPlay repeatCount=" + repeatCount + ","
                    + lottiePlayer.lottieSource);
            // Positive counts are used up one per replay. A negative count is left as it is, never
            // reaches zero and so loops the range until stopped; zero means nothing is owed and
            // nothing plays.
            if (repeatCount > 0) {
                repeatCount--;
            } else if (repeatCount == 0) {
                return;
            }
            play();
        }

        public boolean continueToRePlay() {
            return repeatCount != 0;
        }

        @Override
        public String toString() {
            return "FramePlayCommand{" +
                    "lottiePlayer=" + lottiePlayer +
                    ", start=" + start +
                    ", end=" + end +
                    ", repeatCount=" + repeatCount +
                    '}';
        }
    }

    /**
     * 解析帧控制配置
     *
     * @param frameControl   配置数据
     * @param lottiePlayer   外部传入的播放器
     */
    public FramePlayController(JSONArray frameControl, LottiePlayer lottiePlayer) {
        // Each element must be an object with integer start, end and repeatCount. A missing or
        // non-integer field raises JSONException, which is rethrown unchecked before the listener
        // is registered.
        try {
            this.lottiePlayer = lottiePlayer;
            framePlayCommands = new FramePlayCommand[frameControl.length()];
            for (int i = 0; i < frameControl.length(); i++) {
                JSONObject jsonObject = frameControl.getJSONObject(i);
                FramePlayCommand command =
                        new FramePlayCommand(this.lottiePlayer,
                            jsonObject.getInt("start"),
                            jsonObject.getInt("end"),
                            jsonObject.getInt("repeatCount"));

                framePlayCommands[i] = command;
            }
            // Registered after parsing, so the listener is attached only when every entry parsed.
            lottiePlayer.addAnimatorListener(this);

            LogUtils.i(TAG, "FramePlayController初始化完成。" + lottiePlayer.lottieSource);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public FramePlayController(FramePlayCommand[] framePlayCommands,
                               LottiePlayer lottiePlayer) {
        // The given array is used directly, and the listener is registered before the array is
        // stored.
        this.lottiePlayer = lottiePlayer;
        lottiePlayer.addAnimatorListener(this);
        this.framePlayCommands = framePlayCommands;

        LogUtils.i(TAG, "FramePlayController初始化完成" + lottiePlayer.lottieSource);
        LogUtils.i(TAG, "FramePlayCommand ->" + Arrays.toString(framePlayCommands));
    }

    public void play() {
        LogUtils.i(TAG, "play." + lottiePlayer.lottieSource);
        // The player plays each range once, and repeats are driven here by onAnimationEnd.
        lottiePlayer.setRepeatCount(0);
        // Resumes at the current index, and restarts at 0, with every command's repeats, once the
        // sequence has finished.
        if (currentCommandIndex >= framePlayCommands.length) {
            if (framePlayCommands.length == 0) {
                return;
            }
            currentCommandIndex = 0;
            for (FramePlayCommand command : framePlayCommands) {
                command.repeatCount = command.configuredRepeatCount;
            }
        }
        FramePlayCommand framePlayCommand = framePlayCommands[currentCommandIndex];
        if (currentCommand == framePlayCommand) {
            return;
        }
        // Clearing stop lets the end events that follow advance the sequence again.
        stop = false;
        framePlayCommand.play();
        LogUtils.i(TAG, "play..." + lottiePlayer.lottieSource);
    }

    public void stop() {
        stop = true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.i(TAG, "onAnimationEnd stop=" + stop + ",commandIndex=" + currentCommandIndex + ","
                + lottiePlayer.lottieSource);
        // This also ignores the end event that Android delivers after a cancel, because
        // onAnimationCancel has already set stop.
        if (stop) {
            return;
        }
        if (framePlayCommands[currentCommandIndex].continueToRePlay()) {
            framePlayCommands[currentCommandIndex].repeatPlay();
        } else {
            currentCommandIndex++;
            // After the last command the controller stops, which also keeps later end events from
            // indexing past the array.
            if (stop || currentCommandIndex >= framePlayCommands.length) {
                stop = true;
                return;
            }
            framePlayCommands[currentCommandIndex].play();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LogUtils.i(TAG, "onAnimationCancel." + lottiePlayer.lottieSource);
        stop = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * 将受检异常原样抛出，调用方无需声明 throws
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in AssetsLoader: erasure lets the checked exception pass as T,
        // which is inferred as RuntimeException.
        throw (T) thrown;
    }
}
