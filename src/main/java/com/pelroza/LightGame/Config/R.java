package com.pelroza.LightGame.Config;

/**
 * Resources
 */
public final class R {
    private R() {
    }

}
