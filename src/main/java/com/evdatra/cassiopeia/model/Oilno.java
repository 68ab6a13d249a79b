/*
 * Holds one fuel grade with its name and price per litre, parsed by Gson from the server's JSON.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 油号Model
 */
public class Oilno {
	/** 油号主键 */
	private int id;
	/** 油号名称 */
	private String oilName;
	/** 单价，元/升 */
	private double price;

	public int getId() {
		return id;
	}

	public String getOilName() {
		return oilName;
	}

	/**
	 * price is a primitive double, so JSON without the key shows as a price of 0.0 instead of
	 * null.
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Oilno getInstanceFromJSON(String jb) {
		Oilno s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Oilno.class);
		}
		return s;
	}
}
