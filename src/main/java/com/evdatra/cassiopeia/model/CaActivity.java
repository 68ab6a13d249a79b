/*
 * Holds one activity or coupon offer as the server sends it, filled in by Gson through
 * getInstanceFromJSON and read back through getters. Gson matches JSON keys to field names, so
 * renaming a field stops that key from being read, and keys with no matching field are ignored.
 * The comment list is the only field a caller can replace afterwards, and Serializable lets an
 * instance travel in an Intent extra or Bundle.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;
import java.util.List;

/**
 * 活动Model：活动列表、首页、我的券及活动详情
 */
public class CaActivity implements Serializable {
	/**
	 * A fixed UID keeps a serialized copy readable after compatible field changes, instead of
	 * failing on a recomputed one.
	 */
	private static final long serialVersionUID = 1L;

	/** 活动主键 */
	private Integer id;
	/** 标题 */
	private String title;
	/** 简介 */
	private String brief;
	/** 图片，完整URL */
	private String icon;
	/** 详情HTML */
	private String content;
	/** 开始时间 */
	private String showbeginTime;
	/** 结束时间 */
	private String showendTime;
	/** 是否过期：0未过期，其他已过期 */
	private int isTimeOut;
	/** 类型：0优惠，其他活动 */
	private Integer type;
	/** 类型名称 */
	private String typeName;
	/** 评论数 */
	private int totalCount;
	/** 评论列表 */
	private List<ActivityComment> commentList;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getIcon() {
		return icon;
	}

	public String getContent() {
		return content;
	}

	public String getShowbeginTime() {
		return showbeginTime;
	}

	public String getShowendTime() {
		return showendTime;
	}

	/**
	 * isTimeOut is a primitive int, so JSON without the key reads as 0, the not-expired value,
	 * while the Integer type stays null instead.
	 */
	public int getIsTimeOut() {
		return isTimeOut;
	}

	public Integer getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ActivityComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<ActivityComment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Returns null for empty input. Reads one activity object: a list entry, or the whole
	 * api_activity_details answer, whose activity keys sit beside status. commentList is read by
	 * Gson as ActivityComment objects and stays null when absent.
	 */
	public static CaActivity getInstanceFromJSON(String jb) {
		CaActivity s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, CaActivity.class);
		}
		return s;
	}
}
