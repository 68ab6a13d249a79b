/*
 * Holds the logged-in user and maps it to JSON both ways with the same field names: LoginCacheUtil
 * writes it with Gson.toJson and reads it back through getInstanceFromJSON. A renamed field
 * therefore loses its value for users cached before the change. Setters exist only for name, icon,
 * sex and birthday; id, ssId, telphone and cardNo come only from JSON. ssId must be kept from the
 * login answer, since later password changes send it back.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 登录用户Model：登录、注册、重置密码的应答obj，由LoginCacheUtil缓存
 */
public class MobileUser {
	/** 用户主键 */
	private Integer id;
	/** 会话标识，修改密码时回传 */
	private String ssId;
	/** 姓名 */
	private String userName;
	/** 手机号 */
	private String telphone;
	/** 头像，完整URL */
	private String icon;
	/** 会员卡号 */
	private String cardNo;
	/** 性别 */
	private String sex;
	/** 生日，yyyy-MM-dd */
	private String showBirthday;

	public Integer getId() {
		return id;
	}

	public String getSsId() {
		return ssId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShowBirthday() {
		return showBirthday;
	}

	public void setShowBirthday(String showBirthday) {
		this.showBirthday = showBirthday;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static MobileUser getInstanceFromJSON(String jb) {
		MobileUser s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, MobileUser.class);
		}
		return s;
	}
}
