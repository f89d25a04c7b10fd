/*
 * Mutable user record of id, password, nickname and head picture; Utils.setUserInfo keeps the
 * signed-in one in MyApplication, and getCommonJsonObject reads its id.
 */
package com.evretec.locator.bean;

public class UserInfo {
	private String userId;
	private String userPwd;
	private String nickName;
	private String headPic;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
}
