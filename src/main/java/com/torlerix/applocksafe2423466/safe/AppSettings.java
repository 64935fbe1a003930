package com.torlerix.applocksafe2423466.safe;

/**
 * Defaults: lock on, rotation and brightness at device default.
 */
public final class AppSettings {
    public boolean enabled;
    
    // 2 = device default, 0 = no rotate, otherwise auto rotate
    public int rotationMode;

    // 0 = device default
    public int brightness;
    
    public AppSettings() {
        enabled = true;
        rotationMode = 2;
        brightness = 0;
    }
}
