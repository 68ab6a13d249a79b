/*
 * Holds one advertising slot and builds it from server JSON. getInstanceListFromJson walks a
 * JSONArray and hands each object entry to jsonToModel. jsonToModel copies JSON keys onto the
 * fields through the setters, renaming several keys on the way and fixing the jump type to "out".
 * The remaining members are plain accessors over independent fields with no checks.
 */
package com.evdatra.cassiopeia.model;

import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Project Cassiopeia
 * @Description 广告Model
 */
public class AdvertisingModel implements Serializable {
    private static final long serialVersionUID = 8324731007635809851L;

    private int id;//主键

    private String imageUrl;//广告位图片URL
    
    private String showImageUrl;//广告位展示图片URL
    
    /**
     * Filled only by jsonToModel, as Constants.PIC_URL joined with picUrl; it stays null when
     * picUrl is empty.
     */
    private String showUrl;//广告位展示图片URL，完整路径
    
    private String outUrl;//跳出地址

    private String funType;// 功能类型

    private String skipType;// 跳转类型

    private int funId;//功能Id

    private String deployDate;//投放日期

    private long createDate;//创建日期

    private long topDate;//结束日期

    private String comment;//广告注释

    private String status;//状态
    
    private Integer openType;//打开类型
    
    private String inContent;//内部业务类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public String getFunType() {
		return funType;
	}

	public void setFunType(String funType) {
		this.funType = funType;
	}

	public String getSkipType() {
		return skipType;
	}

	public void setSkipType(String skipType) {
		this.skipType = skipType;
	}

	public int getFunId() {
		return funId;
	}

	public void setFunId(int funId) {
		this.funId = funId;
	}

	public String getDeployDate() {
		return deployDate;
	}

	public void setDeployDate(String deployDate) {
		this.deployDate = deployDate;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getTopDate() {
		return topDate;
	}

	public void setTopDate(long topDate) {
		this.topDate = topDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	/**
	 * @return the showImageUrl
	 */
	public String getShowImageUrl() {
		return showImageUrl;
	}

	/**
	 * @param showImageUrl the showImageUrl to set
	 */
	public void setShowImageUrl(String showImageUrl) {
		this.showImageUrl = showImageUrl;
	}

    public Integer getOpenType()
    {
        return openType;
    }

    public void setOpenType(Integer openType)
    {
        this.openType = openType;
    }

    public String getInContent()
    {
        return inContent;
    }

    public void setInContent(String inContent)
    {
        this.inContent = inContent;
    }

    /**
     * Missing keys fall back to org.json defaults, "" for strings and 0 for numbers, so openType
     * is never null on this path. Several names differ from the keys: adName feeds comment,
     * operateTime feeds createDate, fromDate feeds deployDate, picUrl feeds imageUrl, linkUrl
     * feeds outUrl and toDate feeds topDate.
     */
    public static AdvertisingModel jsonToModel(JSONObject jo) {
		AdvertisingModel model = new AdvertisingModel();
		
		model.setComment(jo.optString("adName"));
		model.setCreateDate(jo.optLong("operateTime"));
		model.setDeployDate(jo.optString("fromDate"));
		model.setFunId(jo.optInt("funId"));
		model.setFunType(jo.optString("funType"));
		model.setId(jo.optInt("id"));
		model.setImageUrl(jo.optString("picUrl"));
		// Builds the full picture address only for a non-empty path; for example, picUrl
		// "ad/1.jpg" gives Constants.PIC_URL + "ad/1.jpg". showImageUrl is read separately and
		// gets no prefix.
		if(!TextUtility.isEmpty(model.getImageUrl())) {
			// append a prefix
			model.setShowUrl(Constants.PIC_URL + jo.optString("picUrl"));
		}
		model.setOutUrl(jo.optString("linkUrl"));
		// Fixed value regardless of the JSON, unlike funType and openType, which come from the
		// payload.
		model.setSkipType("out");
		model.setStatus(jo.optString("status"));
		model.setTopDate(jo.optLong("toDate"));
		model.setShowImageUrl(jo.optString("showImageUrl"));
        model.setOpenType(jo.optInt("openType"));
        model.setInContent(jo.optString("inContent"));
		return model;
	}
	
	/**
	 * Returns an empty list, never null, for a null or empty array. Entries that are not JSON
	 * objects are dropped, so an array of three entries with one string gives two models in their
	 * original order.
	 */
	public static List<AdvertisingModel> getInstanceListFromJson(JSONArray ja) {
		List<AdvertisingModel> list = new ArrayList<AdvertisingModel>();
		if (ja != null && ja.length() > 0) {
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jb = ja.optJSONObject(j);
				if (jb != null) {
					list.add(jsonToModel(jb));
				}
			}
		}
		return list;
	}
	
}
