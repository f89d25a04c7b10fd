/*
 * Plain data holder for one device's settings as a single object: device and record identifiers,
 * IMEI, locate mode and priority, step and fall switches, two intervals and a set-status code. It
 * is Serializable so it can go through Java serialization, and ResultMessage carries one in its
 * devSetStatus field. No method checks or converts anything; every setter stores its argument as
 * given.
 */
package com.evretec.locator.bean;

import java.io.Serializable;

public class DevSetStatus implements Serializable {
	private String id;
	private String deviceId;
	private String imei;
	private String locateMode;
	private int timeInterval;
	/**
	 * The switches and the mode are held as Strings, while the intervals and setStatus are ints
	 * that read 0 until a setter is called.
	 */
	private String stepSwitch;
	private int fortifyInterval;
	private String locatePriority;
	private String fallSwitch;
	private int setStatus;
	
	public String getFallSwitch() {
		return fallSwitch;
	}
	public void setFallSwitch(String fallSwitch) {
		this.fallSwitch = fallSwitch;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getLocateMode() {
		return locateMode;
	}
	public void setLocateMode(String locateMode) {
		this.locateMode = locateMode;
	}
	public int getTimeInterval() {
		return timeInterval;
	}
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}
	public String getStepSwitch() {
		return stepSwitch;
	}
	public void setStepSwitch(String stepSwitch) {
		this.stepSwitch = stepSwitch;
	}
	public int getFortifyInterval() {
		return fortifyInterval;
	}
	public void setFortifyInterval(int fortifyInterval) {
		this.fortifyInterval = fortifyInterval;
	}
	public String getLocatePriority() {
		return locatePriority;
	}
	public void setLocatePriority(String locatePriority) {
		this.locatePriority = locatePriority;
	}
	public int getSetStatus() {
		return setStatus;
	}
	public void setSetStatus(int setStatus) {
		this.setStatus = setStatus;
	}
}
