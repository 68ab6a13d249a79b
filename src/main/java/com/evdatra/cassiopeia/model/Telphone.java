/*
 * Holds one named phone number parsed by Gson from the server's JSON; the key for the number must
 * be spelled telphone to match the field.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

/**
 * 电话Model：紧急电话分类TelType下的一个号码
 */
public class Telphone implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 名称 */
	private String name;
	/** 号码 */
	private String telphone;

	public String getName() {
		return name;
	}

	public String getTelphone() {
		return telphone;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Telphone getInstanceFromJSON(String jb) {
		Telphone s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Telphone.class);
		}
		return s;
	}
}
