/*
 * Holds the single customer service number that Gson reads from the server's JSON, where the key
 * must be spelled telphone to match the field.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 客服Model：投诉页的客服电话
 */
public class Customer {
	/** 客服电话 */
	private String telphone;

	public String getTelphone() {
		return telphone;
	}

	/**
	 * Returns null for empty input. telphone stays null when the key is absent, which keeps the
	 * call button disabled.
	 */
	public static Customer getInstanceFromJSON(String jb) {
		Customer s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Customer.class);
		}
		return s;
	}
}
