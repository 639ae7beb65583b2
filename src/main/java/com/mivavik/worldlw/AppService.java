/*
 * Wallpaper service whose engine owns an AppGLManager and an ObjectsStorage, adds a MapScene, and
 * then hands the manager and storage to the base engine's init.
 */
package com.mivavik.worldlw;

import android.service.wallpaper.WallpaperService;

import com.mivavik.enginelw.opengl.GLWallpaperService;

public class AppService extends GLWallpaperService {

    private final String TAG = getClass().getSimpleName();

    @Override
    public WallpaperService.Engine onCreateEngine() {
        App.log(TAG, "starting wallpaper service");
        return new AppEngine(true); //true - use multisampling
    }

    public class AppEngine extends GLWallpaperService.Engine {
        private final String TAG = AppEngine.class.getSimpleName();
        public final AppGLManager glMan = new AppGLManager();
        /**
         * Field initializers run before the constructor body, so both objects exist before the
         * scene is added and init is called.
         */
        public final ObjectsStorage storage = new ObjectsStorage(this);


        public AppEngine(boolean usemsampling) {
            super(usemsampling);
            scenes.add(new MapScene(this));
            this.init(glMan, storage);
        }
    }
}
