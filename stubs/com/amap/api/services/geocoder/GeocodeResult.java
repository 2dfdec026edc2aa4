/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: the answer to a forward-geocoding question, which the app never asks.
 */
package com.amap.api.services.geocoder;

/**
 * This stub has an empty body, unlike AMap's GeocodeResult, which carries its query and a list of
 * found addresses.
 */
public class GeocodeResult {
}
