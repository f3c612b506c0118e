/*
 * Maps a layer resource type to the content implementation that builds and loads its view.
 */
package com.mpaas.cdp.ui.layer.substance;

import com.mpaas.cdp.ui.layer.AbstractLayer;

public class SubstanceCreator {

    /**
     * Defaults to no GIF support, so IMAGE yields an ImgLayoutContent.
     */
    public static ILayoutContent create(AbstractLayer.ResType resType) {
        return create(resType, false);
    }

    public static ILayoutContent create(AbstractLayer.ResType resType, boolean isSupportGif) {
        if (resType == AbstractLayer.ResType.IMAGE) {
            if (isSupportGif)
                return new GifImgLayoutContent();
            else
                return new ImgLayoutContent();
        } else if (resType == AbstractLayer.ResType.LOTTIE) {
            return new LottieLayoutContent();
        }
        // Any other type, including null, yields null, which callers must handle.
        return null;
    }
}
