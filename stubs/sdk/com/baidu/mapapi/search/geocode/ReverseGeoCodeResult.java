/*
 * Stand-in for the Baidu map SDK's geocoder (map service): the address found at a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private AddressComponent addressDetail;

	/** The address's parts; null when nothing was found. */
	public AddressComponent getAddressDetail() {
		// This is always null here; Baidu fills it when an address is found.
		return addressDetail;
	}
}
