/*
 * The commands a card host sends to a Lottie component: playing, seeking, speed, ranges by
 * progress or frame, filling ${name} variables with values, and falling back to the placeholder.
 */
package com.mpaas.mobile.beehive.lottie.player;

import java.util.Map;

/** A Lottie component as a card host drives it. */
public interface ILottieView {

    void play();

    void pause();

    void stop();

    void goToAndStop(float progress);

    void goToAndPlay(float progress);

    void setSpeed(float speed);

    void playFromMinToMaxProgress(float minProgress, float maxProgress);

    void playFromMinToMaxFrame(int minFrame, int maxFrame);

    void fillVariableValue(Map<String, String> values);

    void downgradeToPlaceholder();
}
