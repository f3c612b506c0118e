// Stand-in for the vendor's Lottie composition: wraps Airbnb's (the served lottie package).
package com.alipay.android.phone.lottie;

import android.graphics.Rect;

public class LottieComposition {

    private final com.airbnb.lottie.LottieComposition composition;

    public LottieComposition(com.airbnb.lottie.LottieComposition composition) {
        this.composition = composition;
    }

    public com.airbnb.lottie.LottieComposition getComposition() {
        return composition;
    }

    public Rect getBounds() {
        return composition.getBounds();
    }
}
