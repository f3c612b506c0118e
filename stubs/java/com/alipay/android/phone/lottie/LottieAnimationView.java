// Stand-in for the vendor's Lottie view: a thin adapter over Airbnb's LottieAnimationView (the
// served lottie package, which parses and renders) that takes the vendor's composition and image
// delegate types, sets an animation from JSON at once (as the vendor's view does), and plays a
// progress or frame range.
package com.alipay.android.phone.lottie;

import android.content.Context;

import com.airbnb.lottie.LottieCompositionFactory;

public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {

    public LottieAnimationView(Context context) {
        super(context);
    }

    /** Parses the JSON now; the composition is set when this returns (none for bad JSON). */
    @Override
    public void setAnimationFromJson(String json) {
        com.airbnb.lottie.LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(json, null).getValue();
        if (composition != null) {
            super.setComposition(composition);
        }
    }

    public void setComposition(LottieComposition composition) {
        super.setComposition(composition.getComposition());
    }

    public void setImageAssetDelegate(final ImageAssetDelegate delegate) {
        super.setImageAssetDelegate(asset -> delegate.fetchBitmap(new LottieImageAsset(asset)));
    }

    /** Plays from one progress (0..1) to another. */
    public void playAnimation(float minProgress, float maxProgress) {
        setMinAndMaxProgress(minProgress, maxProgress);
        playAnimation();
    }

    /** Plays from one frame to another. */
    public void playAnimation(int minFrame, int maxFrame) {
        setMinAndMaxFrame(minFrame, maxFrame);
        playAnimation();
    }
}
