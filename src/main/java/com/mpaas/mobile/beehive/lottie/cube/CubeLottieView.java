/*
 * A LottiePlayer subclass that acts as a Cube component, passing "cube" to the player constructor
 * and registering itself as its own data-status listener. Playback calls (play, pause, seek,
 * speed, ranges, variable values) delegate to the inherited player. createView hands back this
 * same instance, sizeOfView yields an empty array, and reuse is refused. The lifecycle hooks, data
 * callbacks and component-data handling have empty bodies, so only playback and the placeholder
 * downgrade change state.
 */
package com.mpaas.mobile.beehive.lottie.cube;

import android.content.Context;
import android.view.View;

import com.mpaas.mobile.beehive.lottie.player.ILottieDataStatus;
import com.mpaas.mobile.beehive.lottie.player.ILottieView;
import com.mpaas.mobile.beehive.lottie.player.LottieParams;
import com.mpaas.mobile.beehive.lottie.player.LottiePlayer;

import java.util.Map;

/**
 * Lottie player view used as a Cube component.
 */
public class CubeLottieView extends LottiePlayer implements ILottieDataStatus,ILottieView {
    LottieParams params = new LottieParams();

    private Map<String, Object> data = null;

    public CubeLottieView(Context context) {
        super(context, "cube");
        // Because the listener is this object, player status reports land in the empty onData*
        // methods below and are ignored.
        setLottieDataStatus(this);
    }

    /**
     * Null data yields no view; any other map returns this instance, ignoring reusedView and the
     * measured sizes.
     */
    public View createView(Map<String, Object> data, View reusedView, int measuredWidth, int measuredHeight) {
        if (data == null) {
            return null;
        }
        return this;
    }

    private void handleComponentData(Map<String, Object> data) {
    }

    public float[] sizeOfView(Object data, Map<String, String> attr,
                              Map<String, Object> variableMap, int width, int height) {
        // A zero-length array, whatever the inputs.
        return new float[0];
    }

    public void updateComponentData(Map<String, Object> data) {
        // handleComponentData has an empty body, so updated data has no effect on the view.
        handleComponentData(data);
    }

    public void reset() {

    }

    public boolean canReuse() {
        // Always false, so the instance is never offered for reuse.
        return false;
    }


    public void onActivityCreate() {

    }

    public void onActivityStart() {

    }

    public void onActivityPause() {

    }

    public void onActivityResume() {

    }

    public void onActivityStop() {

    }

    public void onActivityDestroy() {

    }

    public boolean onActivityBack() {
        return false;
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void goToAndStop(float progress) {
        super.goToAndStop(progress);
    }

    @Override
    public void goToAndPlay(float progress) {
        super.goToAndPlay(progress);
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
    }

    @Override
    public void playFromMinToMaxProgress(float minProgress, float maxProgress) {
        play(minProgress, maxProgress);
    }

    @Override
    public void playFromMinToMaxFrame(int minFrame, int maxFrame) {
        play(minFrame, maxFrame);
    }

    @Override
    public void fillVariableValue(Map<String, String> values) {
        super.fillVariableValue(values);
    }

    @Override
    public void downgradeToPlaceholder() {
        // The animation is cancelled before hiding it, so it does not keep running while
        // invisible.
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setVisibility(View.GONE);
        // The placeholder takes the animation's place.
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoadReady() {

    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onDataFailed(String errMsg) {

    }
}
