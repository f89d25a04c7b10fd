/*
 * Pairs a device id with one report time and one Location; ResultMessage carries an array of
 * these.
 */
package com.evretec.locator.bean;

public class DeviceDatas {
	private String deviceId;
	/**
	 * Kept apart from Location's own reportTime; both are longs that read 0 until set.
	 */
	private long reportTime;
	private Location location;
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public long getReportTime() {
		return reportTime;
	}
	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
}
