/*
 * Read-only verification entry: its id, content text and time, with getters only.
 */
package com.evretec.locator.bean;

public class AttentionVerify {
	private String verifyId;
	private String content;
	private long verifyTime;

	public String getVerifyId() {
		return verifyId;
	}
	public String getContent() {
		return content;
	}
	public long getVerifyTime() {
		return verifyTime;
	}
}
