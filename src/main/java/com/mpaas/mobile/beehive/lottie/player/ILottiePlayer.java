/*
 * The calls a Lottie player offers: playing a range by progress or by frame, seeking, speed and
 * repeats, listeners on its LottieAnimationView, and attach, detach and destroy for its life on a
 * page.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.animation.Animator;

import com.alipay.android.phone.lottie.LottieAnimationView;

/** A Lottie player: its data (applyParams), its playing and its life on a page. */
public interface ILottiePlayer {

    void play();

    void play(float minProgress, float maxProgress);

    void play(int minFrame, int maxFrame);

    boolean isPlaying();

    void pause();

    void stop();

    void goToAndStop(float progress);

    void goToAndPlay(float progress);

    void setProgress(float progress);

    float getProgress();

    void setSpeed(float speed);

    void setRepeatCount(int repeatCount);

    long getDuration();

    /** Shows the placeholder instead of the animation. */
    void downgradeToPlaceholder();

    void applyParams(LottieParams params);

    void attach();

    void detach();

    void destroy();

    /**
     * Gives the view itself, for calls this interface does not cover.
     */
    LottieAnimationView getLottie();

    void addAnimatorListener(Animator.AnimatorListener listener);

    void removeAnimatorListener(Animator.AnimatorListener listener);
}
