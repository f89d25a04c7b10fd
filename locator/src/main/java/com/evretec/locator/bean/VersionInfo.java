/*
 * Carries the upgrade offer described in the JSON note beside it as five Strings. The note's
 * numeric codes are held as text, so upgradeType and upgradeMethod must be compared as strings
 * such as "1". No accessor parses, checks or defaults a value.
 */
package com.evretec.locator.bean;

/*
{ 
"upgradeVer": "1.000",//升级版本
"upgradeType": "1",//1-强制升级2-提示升级（包）3-提示升级（市场）
"upgradeMsg": "消息内容",//消息内容
"upgradeMethod"://0-不升级，1-整包升级，2-差分升级
"packageUrl"://升级地址
}*/
public class VersionInfo {
	/**
	 * Fields appear in a different order from the note; none of the accessors depends on that
	 * order.
	 */
	private String upgradeType;
	private String upgradeVer;
	private String upgradeMsg;
	private String packageUrl;
	private String upgradeMethod;

	public String getUpgradeVer() {
		return upgradeVer;
	}

	public void setUpgradeVer(String upgradeVer) {
		this.upgradeVer = upgradeVer;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}

	public String getUpgradeMsg() {
		return upgradeMsg;
	}

	public void setUpgradeMsg(String upgradeMsg) {
		this.upgradeMsg = upgradeMsg;
	}

	public String getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(String upgradeType) {
		this.upgradeType = upgradeType;
	}

	public String getUpgradeMethod() {
		return upgradeMethod;
	}

	public void setUpgradeMethod(String upgradeMethod) {
		this.upgradeMethod = upgradeMethod;
	}
}
