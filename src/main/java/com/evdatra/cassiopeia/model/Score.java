/*
 * Holds one entry of the points history, parsed by Gson from the server's JSON.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 积分记录Model
 */
public class Score {
	/** 说明 */
	private String remark;
	/** 时间 */
	private String showCreateTime;
	/** 1获得积分，其他扣减 */
	private Integer status;
	/** 积分数 */
	private Integer score;

	public String getRemark() {
		return remark;
	}

	public String getShowCreateTime() {
		return showCreateTime;
	}

	/**
	 * status and score are Integers, so a missing key gives null, and status == 1 or adding up
	 * score then unboxes null and throws a NullPointerException.
	 */
	public Integer getStatus() {
		return status;
	}

	public Integer getScore() {
		return score;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Score getInstanceFromJSON(String jb) {
		Score s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Score.class);
		}
		return s;
	}
}
