package com.pelroza.ironsource.Config;

/**
 * Resources
 */
public final class R {
    private R() {
    }

    public static final class xml {
        public static final int net_config                             = 0x7f150004;

        private xml() {
        }
    }

}
