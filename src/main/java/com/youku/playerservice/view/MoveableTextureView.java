/*
 * The owner hands over a texture through setCacheSurfaceTexture, and every later attach puts it
 * back, so the picture outlives a detach for as long as this field holds the texture.
 */
package com.youku.playerservice.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A TextureView that keeps its surface texture, so that the picture survives when the view is moved
 * to another parent: the texture is given back when the view is attached again.
 */
public class MoveableTextureView extends TextureView {
    private SurfaceTexture cachedSurfaceTexture;

    public MoveableTextureView(Context context) {
        super(context);
    }

    public void setCacheSurfaceTexture(SurfaceTexture surfaceTexture) {
        cachedSurfaceTexture = surfaceTexture;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The identity comparison skips re-setting a texture already in place; with nothing cached
        // the view keeps TextureView's default behaviour.
        if (cachedSurfaceTexture != null && getSurfaceTexture() != cachedSurfaceTexture) {
            setSurfaceTexture(cachedSurfaceTexture);
        }
    }
}
