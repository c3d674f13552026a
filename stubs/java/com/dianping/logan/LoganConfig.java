// Stand-in for Meituan Logan (not served by any registry): writes one plain log file per day and sends a day's
// file to an HTTP endpoint.
package com.dianping.logan;

public class LoganConfig {
    String cachePath;
    String path;
    /**
     * Unused here; Logan encrypts its logs with them.
     */
    byte[] encryptKey16;
    byte[] encryptIV16;

    public static class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIV16 = iv;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
