/*
 * A content is used in order: createView, then loadImage on that same view with a target size, as
 * NormalSplash does with the screen size, no callback and no bitmap cache.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.Map;

/** The content of a full-screen layer: a view for the object, and the load of its media into it. */
public interface ILayoutContent {

    /** Bitmaps decoded before, by their URL. */
    void setBitmapCache(Map<String, Bitmap> bitmapCacheMap);

    View createView(Context ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo);

    /** Loads the media of the URL into the view made by createView; the callback hears its real size. */
    void loadImage(int width, int height, View contentView, String hrefUrl, ILayoutContentLoadCallback callback);
}
