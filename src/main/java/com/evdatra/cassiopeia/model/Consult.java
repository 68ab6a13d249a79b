/*
 * Holds one news item as Gson reads it from the server's JSON, with every scalar field read-only
 * and the comment list the one field a caller can replace later. icon is a path, not a full URL,
 * so display code has to prefix it before loading. Serializable lets the item be handed to another
 * screen in an Intent extra.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯Model：资讯列表、首页头条及资讯详情
 */
public class Consult implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 资讯主键 */
	private Integer id;
	/** 标题 */
	private String title;
	/** 简介 */
	private String brief;
	/** 图片路径，接在Constants.PIC_URL之后 */
	private String icon;
	/** 发布时间 */
	private String showCreateTime;
	/** 详情HTML */
	private String content;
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

	public String getShowCreateTime() {
		return showCreateTime;
	}

	public String getContent() {
		return content;
	}

	public List<ActivityComment> getCommentList() {
		return commentList;
	}

	/**
	 * The given list itself is kept, not a copy, so later changes to it show through
	 * getCommentList.
	 */
	public void setCommentList(List<ActivityComment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Returns null for empty input. commentList is read by Gson as ActivityComment objects and
	 * stays null when absent; malformed JSON makes Gson throw.
	 */
	public static Consult getInstanceFromJSON(String jb) {
		Consult s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Consult.class);
		}
		return s;
	}
}
