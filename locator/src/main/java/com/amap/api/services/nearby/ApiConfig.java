package com.amap.api.services.nearby;

/**
 * The nearby service's base URL, set by the library's caller; null until set.
 */
public class ApiConfig {
    private static String serviceUrl;

    public static String getServiceUrl() {
        return serviceUrl;
    }

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }
}
