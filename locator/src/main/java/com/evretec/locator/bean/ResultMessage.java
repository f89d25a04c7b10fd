/*
 * Single reply object with fields for many kinds of reply: a return code and message, a token,
 * device lists, summaries and data points, notices, verify requests, user details and relations,
 * rails, version and firmware data, step counts and goal, settings and a fall-warning flag. No
 * method checks which fields belong to which reply. Reference fields stay null until their setter
 * is called, so a caller should null-check any field it reads.
 */
package com.evretec.locator.bean;

import java.util.ArrayList;

public class ResultMessage {
	/**
	 * Starts at -1, not 0, so a new instance reads -1 until setRetCode is called, while total and
	 * objective read 0 when never set.
	 */
	private int retCode = -1;
	private String retMsg;
	private String token;
	/**
	 * The array setters keep the caller's array reference and the getters hand the same array
	 * back, so changing its elements also changes what this object holds.
	 */
	private DeviceDatas[] deviceDatas;
	private int total;
	private DeviceInfo[] devices;
	private String deviceId;
	private DeviceInfo deviceSummary;
	private Notify[] notifys;
	private String notifyType; 
	private AttentionVerify[] attentionVerifys;
	private UserInfo userInfo;
	private ManagerAndAttention[] userDevRelation;
	private String url;
	private VersionInfo versionInfo;
	/**
	 * The only collection kept as an ArrayList rather than an array; it is stored and returned by
	 * reference, as the arrays are.
	 */
	private ArrayList<RailInfo> railInfos;
	private String fwVersion;
	private int objective;
	private StepNumbers[] steps;
	private DevSetStatus devSetStatus;
	/**
	 * Mirrors the flag of the same name on DeviceInfo, but only one value for the whole reply; it
	 * reads false when never set.
	 */
	private boolean canFallWarn;
	
	public boolean isCanFallWarn() {
		return canFallWarn;
	}
	public void setCanFallWarn(boolean canFallWarn) {
		this.canFallWarn = canFallWarn;
	}
	public DevSetStatus getDevSetStatus() {
		return devSetStatus;
	}
	public void setDevSetStatus(DevSetStatus devSetStatus) {
		this.devSetStatus = devSetStatus;
	}
	public StepNumbers[] getSteps() {
		return steps;
	}
	public void setSteps(StepNumbers[] steps) {
		this.steps = steps;
	}
	public int getObjective() {
		return objective;
	}
	public void setObjective(int objective) {
		this.objective = objective;
	}
	public String getFwVersion() {
		return fwVersion;
	}
	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}
	public ArrayList<RailInfo> getRailInfos() {
		return railInfos;
	}
	public void setRailInfos(ArrayList<RailInfo> railInfos) {
		this.railInfos = railInfos;
	}
	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public ManagerAndAttention[] getUserDevRelation() {
		return userDevRelation;
	}
	public void setUserDevRelation(ManagerAndAttention[] userDevRelation) {
		this.userDevRelation = userDevRelation;
	}

	public AttentionVerify[] getAttentionVerifys() {
		return attentionVerifys;
	}
	public void setAttentionVerifys(AttentionVerify[] attentionVerifys) {
		this.attentionVerifys = attentionVerifys;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	public Notify[] getNotifys() {
		return notifys;
	}
	public void setNotifys(Notify[] notifys) {
		this.notifys = notifys;
	}
	public DeviceInfo getDeviceSummary() {
		return deviceSummary;
	}
	public void setDeviceSummary(DeviceInfo deviceSummary) {
		this.deviceSummary = deviceSummary;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public DeviceInfo[] getDevices() {
		return devices;
	}
	public void setDevices(DeviceInfo[] devices) {
		this.devices = devices;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public DeviceDatas[] getDeviceDatas() {
		return deviceDatas;
	}
	public void setDeviceDatas(DeviceDatas[] deviceDatas) {
		this.deviceDatas = deviceDatas;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getRetCode() {
		return retCode;
	}
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public String getRetMsg() {
		return retMsg;
	}
	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
