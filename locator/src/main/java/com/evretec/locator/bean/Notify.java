/*
 * Read-only message record; a notifyType of ATTENTION marks an authorization message, and
 * notifyTime is epoch milliseconds as Utils.getFormatTime reads it.
 */
package com.evretec.locator.bean;

public class Notify {
	private String notifyId;
	private String notifyType;
	private String content;
	private long notifyTime;

	public String getNotifyId() {
		return notifyId;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public String getContent() {
		return content;
	}
	public long getNotifyTime() {
		return notifyTime;
	}
}
