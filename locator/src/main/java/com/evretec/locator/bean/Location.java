/*
 * Keeps a raw longitude and latitude with a report time and method. The coordinate getters never
 * return the stored numbers as they are: each one passes both through Utils.toGCJ02Piont and picks
 * one field from the result.
 */
package com.evretec.locator.bean;

import android.content.Context;

import com.evretec.locator.utils.Utils;

import java.io.Serializable;

public class Location implements Serializable{
	private Double longitude;
	private Double latitude ;
	private long reportTime;
	private String reportMethod;
	

	public long getReportTime() {
		return reportTime;
	}
	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
	public String getReportMethod() {
		return reportMethod;
	}
	public void setReportMethod(String reportMethod) {
		this.reportMethod = reportMethod;
	}
	
	/**
	 * Takes a Context, and each call runs a full conversion of both stored coordinates. Reading
	 * longitude and latitude therefore converts twice. A value just given to setLongitude may read
	 * back different.
	 */
	public Double getLongitude(Context mContext) {
		return Utils.toGCJ02Piont(mContext,this.latitude, this.longitude).longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude(Context mContext) {
		return Utils.toGCJ02Piont(mContext,this.latitude, this.longitude).latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
