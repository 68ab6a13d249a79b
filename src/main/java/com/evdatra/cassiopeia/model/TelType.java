/*
 * Phone category holding its id, name and phone list, built from JSON in two passes. Gson first
 * fills the fields by name, then org.json reparses the same text and appends each entry of the
 * "tels" array as a Telphone.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 电话分类主键，唯一
     */
    private Integer id;

    /**
     * 电话分类名称
     */
    private String typeName;
    
    /**
     * 电话分类
     */
    private List<Telphone> telphoneList = new ArrayList<Telphone>();
    
	public List<Telphone> getTelphoneList() {
		return telphoneList;
	}

	public void setTelphoneList(List<Telphone> telphoneList) {
		this.telphoneList = telphoneList;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public static TelType getInstanceFromJSON(String jb) {
        TelType s = null;
        if (!TextUtility.isEmpty(jb))
        {
            Gson gson = new Gson();
            s = gson.fromJson(jb, TelType.class);
            if (s != null) {
            	// An explicit null telphoneList in the JSON overwrites the field initializer, so
            	// the list is recreated before anything is appended.
            	if (s.telphoneList == null) {
            		s.telphoneList = new ArrayList<Telphone>();
            	}
            	try {
					JSONObject obj = new JSONObject(jb);
					// A payload carrying both telphoneList and tels ends up with both sets in one
					// list. toJSONString writes them back under telphoneList, not tels.
					JSONArray ja = obj.optJSONArray("tels");
					if (ja != null && ja.length() > 0 ) {
						for (int i=0; i<ja.length(); i++) {
							Telphone telphone = Telphone.getInstanceFromJSON(ja.getString(i));
							if (telphone != null) {
								s.telphoneList.add(telphone);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
        return s;
    }
	public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
