/*
 * Hooks GL20Renderer calls on surface change to reload prefs and rebuild objects.
 */
package com.mivavik.enginelw;

public interface IStorageCallback {
    void doubleClick();

    void onPrefsHaveBeenChanged();

    void onInitGLObjects();

    void onInitObjects();
}
