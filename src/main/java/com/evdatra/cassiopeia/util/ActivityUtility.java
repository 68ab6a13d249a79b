/*
 * Keeps one static list of activities, created on first use, so that finishAllActivity can close
 * every activity still open and then empty the list. Each addActivity call first drops activities
 * that are already finishing.
 */
package com.evdatra.cassiopeia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityUtility extends ArrayList<Activity>{

	private static final long serialVersionUID = -860024246638543281L;

	private static ActivityUtility list;
	
	private ActivityUtility(){}
	
	private static ActivityUtility getInstance(){
		if(list==null){
			list = new ActivityUtility();
		}
		return list;
	}
	
	/**
	 * 关闭所有的activity
	 */
	public static void finishAllActivity(){
		if(list!=null){
			Iterator<Activity> itr = list.iterator();
			while(itr.hasNext()){
				Activity act = itr.next();
				// Activities that are already finishing are skipped, so finish is not called on
				// them again.
				if(!act.isFinishing()){
					act.finish();
				}
			}
			list.clear();
		}
	}
	
	/**
	 * 添加activity
	 * @param act
	 */
	public static void addActivity(Activity act){
		// Activities finished since are dropped, so the list keeps only live ones.
		Iterator<Activity> itr = getInstance().iterator();
		while(itr.hasNext()){
			if(itr.next().isFinishing()){
				itr.remove();
			}
		}
		getInstance().add(act);
	}
}
