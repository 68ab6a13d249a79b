/*
 * Holds one message parsed by Gson from JSON whose keys must match the field names id, title,
 * content and createTime; id is an Integer, so a missing key gives null rather than 0.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 消息Model：消息列表及推送透传数据
 */
public class Message {
	/** 消息主键 */
	private Integer id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 时间 */
	private String createTime;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Message getInstanceFromJSON(String jb) {
		Message s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Message.class);
		}
		return s;
	}
}
