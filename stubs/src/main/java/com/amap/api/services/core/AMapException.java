// Stand-in for the map SDK's AMapException (an error of the SDK's online services).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
