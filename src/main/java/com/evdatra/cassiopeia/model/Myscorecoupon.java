/*
 * Holds one points coupon the user owns, parsed by Gson from the server's JSON.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 我的积分券Model
 */
public class Myscorecoupon {
	/** 我的积分券主键 */
	private int id;
	/** 券名称 */
	private String couponName;
	/** 有效期开始 */
	private String showstartTime;
	/** 有效期结束 */
	private String showendTime;
	/** 状态：0未使用，1已使用 */
	private Integer state;

	/**
	 * id is a primitive int, so a missing key reads as 0, while state, an Integer, reads as null,
	 * and comparing state == 0 then unboxes null and throws.
	 */
	public int getId() {
		return id;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getShowstartTime() {
		return showstartTime;
	}

	public String getShowendTime() {
		return showendTime;
	}

	public Integer getState() {
		return state;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Myscorecoupon getInstanceFromJSON(String jb) {
		Myscorecoupon s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Myscorecoupon.class);
		}
		return s;
	}
}
