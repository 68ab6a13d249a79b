/*
 * Holds one vehicle record that getInstanceFromJSON fills in from the server's JSON by matching
 * keys to field names; callers only read it back.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

/**
 * 车辆Model
 */
public class Car implements Serializable {
	/**
	 * A fixed UID keeps serialized copies, e.g. in an Intent extra, readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 车辆主键 */
	private Integer id;
	/** 车型（名称） */
	private String carType;
	/** 车牌 */
	private String carNo;
	/** 平均油耗 */
	private String consumption;

	public Integer getId() {
		return id;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getConsumption() {
		return consumption;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Car getInstanceFromJSON(String jb) {
		Car s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Car.class);
		}
		return s;
	}
}
