// Stand-in for the vendor's Lottie image asset: wraps Airbnb's (the served lottie package).
package com.alipay.android.phone.lottie;

public class LottieImageAsset {

    private final com.airbnb.lottie.LottieImageAsset asset;

    LottieImageAsset(com.airbnb.lottie.LottieImageAsset asset) {
        this.asset = asset;
    }

    public String getId() {
        return asset.getId();
    }
}
