/*
 * Serializable snapshot of one device as a list of devices or a single summary shows it: identity,
 * name and picture, running and online status, location and report time, signal and charge
 * figures, mode and interval settings, firmware state and the user's relation to it. Every
 * accessor only reads or writes its field, and no value is checked against the code sets noted
 * beside the fields. ResultMessage carries these both as its devices array and as its
 * deviceSummary.
 */
package com.evretec.locator.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	private String deviceId;
	private String runningStatus;
	/**
	 * Holds a Location whose getters convert coordinates each time they are read, so reading a
	 * device's position needs a Context.
	 */
	private Location location;
	private long reportTime;
	private int dumpenergy;
	private String imei;
	private String name;
	/**
	 * A primitive boolean, so it reads false whenever it is never set.
	 */
	private boolean canFallWarn;
	private String headPic;
	public boolean isCanFallWarn() {
		return canFallWarn;
	}
	public void setCanFallWarn(boolean canFallWarn) {
		this.canFallWarn = canFallWarn;
	}

	/**
	 * Stored as a String, so compare it with "0" or "1", not with the int 0 or 1.
	 */
	private String deviceStatus;//0离线：关闭，无数据，设备停用
                                   //1在线：设备开机
	private String fortifyStatus;//0正常撤防模式：关闭
                                    //1出行模式：开启
	private String devModel;//设备类型：1000-儿童；2000-宠物；3000-人；4000-物品
	/**
	 * An int, unlike the String-coded fields around it, so a value never set reads 0, the same
	 * value the note gives for "disabled".
	 */
	private int timeInterval;//历史查询时间间隔0：停用；5：5分钟；10：10分钟；20：20分钟；30：30分钟；60：60分钟；最大60分钟
	private String locationModeStatus;//0当前定位方式：gps
										  //1当前定位方式：Agps
										  //2当前定位方式：lbs
	private int csq;//负数
	private String locationMode;//0：自动定位；1：gps定位；2：agps定位；3：wifi定位；
	private String firmwareUpgradeStatus;//1开机-收到升级未下载
	/**
	 * A String code, so compare it with "0", "1" or "2" through equals.
	 */
	private String relation;//0.户主；1.监护人；2.关注者
	private String firmwareEdition;//固件版本
	
	
	
	public String getFirmwareEdition() {
		return firmwareEdition;
	}
	public void setFirmwareEdition(String firmwareEdition) {
		this.firmwareEdition = firmwareEdition;
	}
	public String getDeviceStatus() {
		return deviceStatus;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	public String getFortifyStatus() {
		return fortifyStatus;
	}
	public void setFortifyStatus(String fortifyStatus) {
		this.fortifyStatus = fortifyStatus;
	}
	public String getDevModel() {
		return devModel;
	}
	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}
	public int getCsq() {
		return csq;
	}
	public void setCsq(int csq) {
		this.csq = csq;
	}
	
	public String getFirmwareUpgradeStatus() {
		return firmwareUpgradeStatus;
	}
	public void setFirmwareUpgradeStatus(String firmwareUpgradeStatus) {
		this.firmwareUpgradeStatus = firmwareUpgradeStatus;
	}
	public String getLocationModeStatus() {
		return locationModeStatus;
	}
	public void setLocationModeStatus(String locationModeStatus) {
		this.locationModeStatus = locationModeStatus;
	}

	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getLocationMode() {
		return locationMode;
	}
	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}
	public int getTimeInterval() {
		return timeInterval;
	}
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}
	public long getReportTime() {
		return reportTime;
	}
	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getRunningStatus() {
		return runningStatus;
	}
	public void setRunningStatus(String runningStatus) {
		this.runningStatus = runningStatus;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public int getDumpenergy() {
		return dumpenergy;
	}
	public void setDumpenergy(int dumpenergy) {
		this.dumpenergy = dumpenergy;
	}
	
}
