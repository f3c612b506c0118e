// Stand-in for the vendor's Lottie image delegate: gives the bitmap of an image asset.
package com.alipay.android.phone.lottie;

import android.graphics.Bitmap;

public interface ImageAssetDelegate {
    Bitmap fetchBitmap(LottieImageAsset asset);
}
