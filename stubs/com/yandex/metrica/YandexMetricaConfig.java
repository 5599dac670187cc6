// Stand-in for Yandex AppMetrica (not served here).
package com.yandex.metrica;

/**
 * The API key is ignored here.
 */
public final class YandexMetricaConfig {
    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
