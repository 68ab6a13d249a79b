/*
 * Holds one coupon that can be bought with points, with its HTML detail, point and money cost,
 * stock count and validity dates, parsed by Gson from the server's JSON. Serializable lets the
 * chosen coupon be passed to another screen in an Intent extra. Every number is boxed, so each one
 * is null when its key is missing and must be checked before unboxing.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

/**
 * 可兑换积分券Model
 */
public class Scorecoupon implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 积分券主键 */
	private Integer id;
	/** 券名称 */
	private String couponName;
	/** 详情HTML */
	private String content;
	/** 每张所需积分 */
	private Integer score;
	/** 所需金额，元 */
	private Double price;
	/** 剩余数量 */
	private Integer totalNum;
	/** 已兑换人数 */
	private Integer convertNum;
	/** 有效期开始 */
	private String showstartTime;
	/** 有效期结束 */
	private String showendTime;

	public Integer getId() {
		return id;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getContent() {
		return content;
	}

	public Integer getScore() {
		return score;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public Integer getConvertNum() {
		return convertNum;
	}

	public String getShowstartTime() {
		return showstartTime;
	}

	public String getShowendTime() {
		return showendTime;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Scorecoupon getInstanceFromJSON(String jb) {
		Scorecoupon s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Scorecoupon.class);
		}
		return s;
	}
}
