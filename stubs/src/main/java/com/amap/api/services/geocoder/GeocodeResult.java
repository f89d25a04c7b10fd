// Stand-in for the map SDK's GeocodeResult (the answer to an address-to-point search, which the app never makes).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
