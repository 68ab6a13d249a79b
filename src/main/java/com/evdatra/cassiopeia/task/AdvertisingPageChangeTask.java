/*
 * Turns a ViewPager's pages on its own. The background loop sleeps five seconds and then publishes
 * progress, and each progress callback on the UI thread moves the pager forward one page, wrapping
 * at mod. The loop checks the volatile flag once per cycle and ends after setRunning(false).
 */
package com.evdatra.cassiopeia.task;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

/**
 * 特殊的异步任务,用来控制广告栏的滑动
 * 
 */
public class AdvertisingPageChangeTask extends AsyncTask<String, String, String> {

	volatile boolean isRunning = true;
	int idx = 0;
	int mod;
	ViewPager pager;

	public AdvertisingPageChangeTask(ViewPager pager, int mod) {
		this.mod = mod;
		this.pager = pager;
	}

	@Override
	protected String doInBackground(String... params) {
		while (isRunning) {
			try {
				//5秒一换
				Thread.sleep(5000);
				this.publishProgress();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().stop();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		idx = pager.getCurrentItem();
		idx++;
		if (mod>0) {
			// For example, with mod 3 and current item 2, idx becomes 3 and the pager moves to
			// item 0. A mod of zero or less leaves the page where it is.
			pager.setCurrentItem(idx % mod,true);//最后一个参数为false是没有动画
		}
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}
	
	
}
