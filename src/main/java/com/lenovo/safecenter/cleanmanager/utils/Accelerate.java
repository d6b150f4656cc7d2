/*
 * Holds one lazily created shared instance that carries auto-run counts, an acceleration percent
 * and a rate flag.
 */
package com.lenovo.safecenter.cleanmanager.utils;

public class Accelerate {
	private static Accelerate mInstance;
	/**
	 * Both counts start at -1, and the getters return them as stored.
	 */
	private int mAutoRunSumCount = -1;
	private int mAutoRunCount = -1;
	private int mAcceleratePercent ; 
	private boolean isGetRate = false ;

	private Accelerate() {
	}

	public synchronized static Accelerate getInstance() {
		if (mInstance == null) {
			mInstance = new Accelerate();
		}

		return mInstance;
	}
	
	public boolean isGetRate(){
		return isGetRate ;
	}
	
	public void setGetRate(boolean isGetRate){
		this.isGetRate = isGetRate;
	}
	
	public int getAutoRunCount() {
		return mAutoRunCount;
	}
	
	public int getAutoRunSumCount() {
		return mAutoRunSumCount;
	}

	public int getAcceleratePercent() {
		// A stored value of zero or below, including the initial 0, is replaced by 2 and kept, so
		// the result is always at least 1.
		if(mAcceleratePercent <= 0) {
			mAcceleratePercent = 2;
		}
		return mAcceleratePercent;
	}

}
