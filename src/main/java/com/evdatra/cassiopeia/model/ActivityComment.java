/*
 * Holds one comment as plain fields with getters and setters and no logic. It is Serializable, so
 * it can be passed as an Intent or Bundle extra.
 */
package com.evdatra.cassiopeia.model;

import java.io.Serializable;

/**
 * 评论Model：活动或资讯下的一条评论（ActivityCommentsListAdapter显示）
 */
public class ActivityComment implements Serializable {
	/**
	 * Fixed version id; it must change if the fields change in a way that breaks reading forms
	 * already serialized.
	 */
	private static final long serialVersionUID = 1L;

	/** 评论内容 */
	private String content;
	/** 评论时间，yyyy-MM-dd HH:mm:ss */
	private String showcreateTime;
	/** 评论人名称 */
	private String userName;
	/** 评论人头像，完整URL */
	private String icon;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowcreateTime() {
		return showcreateTime;
	}

	public void setShowcreateTime(String showcreateTime) {
		this.showcreateTime = showcreateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
