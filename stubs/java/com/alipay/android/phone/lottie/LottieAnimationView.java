// Stand-in for the vendor's Lottie view: a thin adapter over Airbnb's LottieAnimationView (the
// served lottie package, which renders) that takes the vendor's composition and image delegate
// types and plays a progress or frame range.
package com.alipay.android.phone.lottie;

import android.content.Context;

public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {

    public LottieAnimationView(Context context) {
        super(context);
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
