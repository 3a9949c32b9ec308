package com.pelroza.ZendeskSDK.Config;

/**
 * Resources
 */
public final class R {
    private R() {
    }

}
