package com.mivavik.worldlw.utils;

public class NUtils {

    static {
        // Loaded once, when the class is first initialized. This throws UnsatisfiedLinkError if
        // the library is absent.
        System.loadLibrary("NUtils");
    }
	
}
