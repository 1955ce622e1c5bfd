// Replacement for the maker's market list (com.garrolia.utils.bilibs, not served): the store
// each build is sold in and the address of an app's page there, none for NONE.
package com.garrolia.utils.bilibs.constants;

public enum MARKET {
    GOOGLE("market://details?id="),
    SAMSUNG("samsungapps://ProductDetail/"),
    NONE(null),
    OPERA("http://apps.opera.com/search?q=");

    private final String url;

    MARKET(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
