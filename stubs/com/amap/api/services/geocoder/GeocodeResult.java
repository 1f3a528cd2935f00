// Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder), written from this project's
// callers. Forward geocoding is never asked for, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
