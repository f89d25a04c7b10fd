/*
 * Geofence record; being Serializable, it can be put into an Intent or Bundle. Stored coordinates
 * are treated as GPS (WGS-84): each getter converts both through Utils.toGCJ02Piont and keeps one,
 * and a missing value gives 0.
 */
package com.evretec.locator.bean;

import android.content.Context;

import com.evretec.locator.utils.Utils;

import java.io.Serializable;

public class RailInfo implements Serializable {
	private String railId;
	private String railName;
	private int radius;
	private String address;
	private Double latitude;
	private Double longitude;

	public String getRailId() {
		return railId;
	}
	public String getRailName() {
		return railName;
	}
	public int getRadius() {
		return radius;
	}
	public String getAddress() {
		return address;
	}
	public Double getLatitude(Context mContext) {
		return Utils.toGCJ02Piont(mContext, this.latitude, this.longitude).latitude;
	}
	public Double getLongitude(Context mContext) {
		return Utils.toGCJ02Piont(mContext, this.latitude, this.longitude).longitude;
	}
}
