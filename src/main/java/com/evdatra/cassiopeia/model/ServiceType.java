/*
 * Maps the integer service codes 0 to 4 to their Chinese display labels through getTypeName; these
 * constants are the only codes it recognises.
 */
package com.evdatra.cassiopeia.model;

public class ServiceType {
	
	public static final int CATERING =  0; //餐饮
	
	public static final int HOSPITAL =  1; //医院
	
	public static final int BUSREPAIR =  2; //汽修
	
	public static final int DRUG_STORE =  3; //药店
	
	public static final int GAS_STATION =  4; //加油站
	
	/**
	 * Any other code, including negatives, yields "".
	 */
	public static String getTypeName(int workerType){
		String typeName = "";
		// Each case breaks out, so no code falls through to the next label.
		switch (workerType) {
		case CATERING:
			typeName = "餐饮";
			break;
		case HOSPITAL:
			typeName = "医院";
			break;
		case BUSREPAIR:
			typeName = "汽修";
			break;
		case DRUG_STORE:
			typeName = "药店";
			break;
		case GAS_STATION:
			typeName = "加油站";
			break;
		default:
			break;
		}
		return typeName;
	}
	
}
