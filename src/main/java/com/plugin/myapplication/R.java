package com.plugin.myapplication;

/**
 * Resources
 */
public final class R {
    private R() {
    }

}
