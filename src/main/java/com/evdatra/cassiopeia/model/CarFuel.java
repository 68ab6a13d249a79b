/*
 * Plain fuel-fill record serialized to and from JSON with Gson, whose default field naming means
 * the JSON keys must match the field names exactly, including fuelMonney.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

public class CarFuel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/** car fuel id */
	private Integer id;
	/** adding fuel */
	private Double fuelVolume;
	/** journey distance */
	private Double courseNum;
	/** fuel price */
	private Double fuelPrice;
	/** total cost */
	private Double fuelMonney;
	/** average fuel consumption */
	private String consumption;
	/** filling station id */
	private Integer oilId;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Double getFuelVolume() {
		return fuelVolume;
	}
	public void setFuelVolume(Double fuelVolume) {
		this.fuelVolume = fuelVolume;
	}
	public Double getCourseNum() {
		return courseNum;
	}
	public void setCourseNum(Double courseNum) {
		this.courseNum = courseNum;
	}
	public Double getFuelPrice() {
		return fuelPrice;
	}
	public void setFuelPrice(Double fuelPrice) {
		this.fuelPrice = fuelPrice;
	}
	public Double getFuelMonney() {
		return fuelMonney;
	}
	public void setFuelMonney(Double fuelMonney) {
		this.fuelMonney = fuelMonney;
	}
	public String getConsumption() {
		return consumption;
	}
	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}
	public Integer getOilId() {
		return oilId;
	}
	public void setOilId(Integer oilId) {
		this.oilId = oilId;
	}
	
	/**
	 * Returns null when TextUtility.isEmpty treats the input as empty. Otherwise Gson fills only
	 * the keys present and leaves the boxed fields null for absent ones, and a malformed string
	 * surfaces Gson's exception to the caller.
	 */
	public static CarFuel getInstanceFromJSON(String jb) {
        CarFuel s = null;
        if (!TextUtility.isEmpty(jb))
        {
            Gson gson = new Gson();
            s = gson.fromJson(jb, CarFuel.class);
        }
        return s;
    }
	/**
	 * Gson's default settings omit null fields, so the output can be read back by
	 * getInstanceFromJSON.
	 */
	public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
	
	
	
}
