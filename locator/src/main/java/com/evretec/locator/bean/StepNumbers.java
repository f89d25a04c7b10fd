/*
 * Read-only step record: the count, held as text, and its time.
 */
package com.evretec.locator.bean;

public class StepNumbers {
	private String stepCount;
	private long time;

	public String getStepCount() {
		return stepCount;
	}
	public long getTime() {
		return time;
	}
}
