/*
 * Summary of fuel records (total money, distance and average consumption), moved to and from JSON
 * with Gson using the field names as keys.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

import java.io.Serializable;

public class TotalCarFuel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/** car fuel id */
	private Integer id;
	/** total cost */
	private Double totalMoney;
	/** average fuel consumption */
	private String averageConsumption;
	/** total distance */
	private Double totalDistance;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Double getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}
	public String getAverageConsumption() {
		return averageConsumption;
	}
	public void setAverageConsumption(String averageConsumption) {
		this.averageConsumption = averageConsumption;
	}
	public Double getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(Double totalDistance) {
		this.totalDistance = totalDistance;
	}
	
	/**
	 * Empty input gives null. Absent keys leave the boxed fields null, so callers must check each
	 * total before unboxing.
	 */
	public static TotalCarFuel getInstanceFromJSON(String jb) {
		TotalCarFuel s = null;
        if (!TextUtility.isEmpty(jb))
        {
            Gson gson = new Gson();
            s = gson.fromJson(jb, TotalCarFuel.class);
        }
        return s;
    }
	/**
	 * Gson skips null fields by default, so a partly filled summary serializes to fewer keys.
	 */
	public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
	
	
	
}
