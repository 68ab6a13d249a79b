/*
 * Stand-in for the Baidu map SDK's geocoder (map service): the answer to an address search.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
