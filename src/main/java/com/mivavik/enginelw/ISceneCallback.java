/*
 * Scene hooks GL20Renderer calls each frame (update, then draw) and after rebuilds.
 */
package com.mivavik.enginelw;

public interface ISceneCallback {
    void update(float deltaTime);

    void draw(long lastTime, long startTime, float timeSec, float deltaTime);

    void destroy();

    void onPrefsHaveBeenChanged();

}
