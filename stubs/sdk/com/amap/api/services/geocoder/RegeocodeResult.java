// Stand-in for the AMap reverse-geocode result (the app asks for no reverse geocode).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
