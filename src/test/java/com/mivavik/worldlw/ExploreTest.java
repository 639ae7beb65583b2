package com.mivavik.worldlw;

import com.mivavik.worldlw.host.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWallpaperEngine.class, ShadowGLES20WithRenderer.class, ShadowAssetList.class})
public class ExploreTest {
    @After public void tearDown() throws Exception { Host.resetParse(); }
    @Test public void explore() throws Exception {
        WallpaperHost h = new WallpaperHost();
        System.out.println("started " + h.render.isStarted + " tex " + h.engine.glMan.mapTex1.getPath() + " h=" + h.engine.glMan.mapTex1.handle);
        h.frames(3);
        for (Airplane a : h.engine.storage.airplanes) System.out.println(a.type + " " + a.curMode + " " + a.totalTrails + " " + a.modelShadowMatrix[12] + "," + a.modelShadowMatrix[13]);
        System.out.println("eye " + h.engine.glMan.slideView.eyeX + " z " + h.engine.glMan.slideView.eyeZOffset + " t " + h.render.curTime);
        h.stop();
    }
}
