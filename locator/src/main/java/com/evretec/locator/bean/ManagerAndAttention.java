/*
 * Read-only pairing of a user's id, name and head picture with one device id.
 */
package com.evretec.locator.bean;

public class ManagerAndAttention {
	private String userId;
	private String userName;
	private String headPic;
	private String deviceId;

	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getHeadPic() {
		return headPic;
	}
	public String getDeviceId() {
		return deviceId;
	}
}
