/*
 * ORMLite row for the web cache: the content stored for a url and the time it was stored.
 */
package com.evdatra.cassiopeia.util;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class WebCacheData {
	/**
	 * url is the primary key, so saving again for the same url updates that row instead of adding
	 * a new one.
	 */
	@DatabaseField(id = true)
	String url;

	@DatabaseField
	String content;
	@DatabaseField
	Date reflashTime;

	/**
	 * Leaves out the time part when reflashTime is null.
	 */
	@Override
	public String toString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("url=").append(url);
		sbf.append(", ").append("string=").append(content);
		if (reflashTime != null) {
			sbf.append(", ")
					.append("reflashTime=")
					.append(TextUtility.dateToStrYMDHMS(reflashTime));
		}
		return sbf.toString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReflashTime() {
		return reflashTime;
	}

	public void setReflashTime(Date reflashTime) {
		this.reflashTime = reflashTime;
	}

}
