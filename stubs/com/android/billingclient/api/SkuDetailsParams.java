// Stand-in for Play billing's SkuDetailsParams: the products to look up.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    String type;
    List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /**
         * Unlike the library, which throws when the type or list is unset, this stub does not
         * check.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
