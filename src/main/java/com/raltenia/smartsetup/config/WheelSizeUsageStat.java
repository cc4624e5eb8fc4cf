package com.raltenia.smartsetup.config;

/**
 * Class to hold the number of times a wheel size is used.
 * Implements Comparable interface so that lists of these
 * objects can be sorted by use count.
 */
public class WheelSizeUsageStat implements Comparable<WheelSizeUsageStat> {

	private String wheelSizeSpec;
	private int useCount;
	
	public String getWheelSizeSpec() {
		return wheelSizeSpec;
	}
	public void setWheelSizeSpec(String wheelSizeSpec) {
		this.wheelSizeSpec = wheelSizeSpec;
	}
	public int getUseCount() {
		return useCount;
	}
	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}
	
	public void incrementUseCount() {
		this.useCount++;
	}
	
	/**
	 * Orders stats by descending use count; a {@code null} argument
	 * yields a positive result.
	 */
	@Override
	public int compareTo(WheelSizeUsageStat another) {
		// Higher use count sorts first: counts 7 (this) and 3 (another) give 3 - 7 = -4, so the
		// stat with 7 comes first.
		return (another == null) ? 1 : (another.getUseCount() - getUseCount());
	}
	
	@Override
	public String toString() {
		return String.format("%s - wheelSizeSpec=%s, useCount=%d", getClass().getSimpleName(), wheelSizeSpec, useCount);
	}
}
