package com.mivavik.worldlw.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper host's part: Robolectric never attaches an engine to the system, so isPreview()
 * would throw. Here the engine runs as the real wallpaper, not a preview.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

    @Implementation
    protected boolean isPreview() {
        return false;
    }
}
