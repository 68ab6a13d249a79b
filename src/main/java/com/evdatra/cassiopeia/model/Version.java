/*
 * App version record exchanged as JSON through Gson, with the field names as keys;
 * getInstanceFromJSON and toJSONString are the only members with logic.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

/**
 * @Project Cassiopeia
 * @Description 版本Model
 */
public class Version implements Serializable {
    private static final long serialVersionUID = -8358129929051467600L;

    private int id;// 主键

    private int appType;// 应用类型

    private int osType;// 平台类型

    private String downloadURL;// 下载地址

    private String loadInfo;// 更新内容

    private String versionName;// 版本名称

    private int versionSequ;// 版本序号

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getOsType() {
		return osType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getLoadInfo() {
		return loadInfo;
	}

	public void setLoadInfo(String loadInfo) {
		this.loadInfo = loadInfo;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionSequ() {
		return versionSequ;
	}

	public void setVersionSequ(int versionSequ) {
		this.versionSequ = versionSequ;
	}

	/**
	 * Returns null for empty input. Unlike the boxed models, absent numeric keys leave the int
	 * fields at 0, so a missing versionSequ reads the same as sequence 0.
	 */
	public static Version getInstanceFromJSON(String jb) {
        Version s = null;
        if (!TextUtility.isEmpty(jb))
        {
            Gson gson = new Gson();
            s = gson.fromJson(jb, Version.class);
        }
        return s;
    }
	/**
	 * The int fields are always written and the strings only when non-null, so the text parses
	 * back through getInstanceFromJSON to equal values.
	 */
	public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
