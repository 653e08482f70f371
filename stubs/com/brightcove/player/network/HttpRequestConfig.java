// Stand-in for Brightcove's catalog request settings (not served): query parameters only.
package com.brightcove.player.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries only query parameters, which the builder gathers into a map. Adding the same key twice
 * keeps the later value.
 */
public class HttpRequestConfig {

    public static final String KEY_AD_CONFIG_ID = "ad_config_id";

    private final Map<String, String> queryParameters;

    private HttpRequestConfig(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public static class Builder {
        private final Map<String, String> queryParameters = new HashMap<>();

        public Builder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig(queryParameters);
        }
    }
}
