/*
 * Holds the settings FetchTask applies to each HTTP connection: whether redirects are followed,
 * and the connect and read timeouts in milliseconds. Values are set through the chained Builder.
 */
package com.qq.e.comm.plugin.net;

public final class RequestConfig {

    private boolean followRedirects = true;
    /**
     * Both timeouts are 0 unless set, and HttpURLConnection treats 0 as no timeout.
     */
    private int connectTimeout;
    private int readTimeout;

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static final class Builder {
        private final RequestConfig config = new RequestConfig();

        public Builder setFollowRedirects(boolean followRedirects) {
            config.followRedirects = followRedirects;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        /**
         * This returns the one config the builder fills, not a copy.
         */
        public RequestConfig build() {
            return config;
        }
    }
}
