/*
 * Mutable holder for one place, filled by EmployeeHelper.getDutyLocation from a locations row, or
 * built from roster data and passed to insertLocation. The position is a Location carrying only
 * latitude and longitude, and the place's OSDs travel with it as placeOSDArray.
 */
package com.RenroVo.Helios;

import android.location.Location;
import android.text.format.Time;

import com.RenroVo.Chitrgupt.RenroVoOSD;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A place of a duty roster, as read from a roster mail or from EmployeeHelper. A new place is
 * "Assigned".
 */
public class EmployeeDutyLocation {
	/**
	 * -1 means not stored; insertLocation returns the new row id but does not set it on this
	 * object.
	 */
	long id = -1;
	UUID uuid;
	String dutyLocationName;
	String employerId;
	String dutyLocationAddress;
	String mobile;
	Location dutyLocation;
	/**
	 * Stored as epoch milliseconds through toMillis(false); a null time leaves the column NULL.
	 */
	Time startTime;
	Time endTime;
	/**
	 * The store also uses "Completed" for done places and "Transient" for the device's own
	 * positions, which roster listings skip.
	 */
	String status = "Assigned";
	String verificationType;
	String productName;
	ArrayList<RenroVoOSD> placeOSDArray;
	/**
	 * Both counts come from the row's totalcheckins and postedcheckins columns; EmployeeCheckIn
	 * adds one to the posted count in memory after a post.
	 */
	long totalCheckinCount;
	long postedCheckinCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public String getDutyLocationName() {
		return dutyLocationName;
	}

	public void setDutyLocationName(String dutyLocationName) {
		this.dutyLocationName = dutyLocationName;
	}

	public String getEmployerId() {
		return employerId;
	}

	public void setEmployerId(String employerId) {
		this.employerId = employerId;
	}

	public String getDutyLocationAddress() {
		return dutyLocationAddress;
	}

	public void setDutyLocationAddress(String dutyLocationAddress) {
		this.dutyLocationAddress = dutyLocationAddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Location getDutyLocation() {
		return dutyLocation;
	}

	public void setDutyLocation(Location dutyLocation) {
		this.dutyLocation = dutyLocation;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVerificationType(String verificationType) {
		this.verificationType = verificationType;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public ArrayList<RenroVoOSD> getPlaceOSDArray() {
		return placeOSDArray;
	}

	public void setPlaceOSDArray(ArrayList<RenroVoOSD> placeOSDArray) {
		this.placeOSDArray = placeOSDArray;
	}

	public long getTotalCheckinCount() {
		return totalCheckinCount;
	}

	public void setTotalCheckinCount(long totalCheckinCount) {
		this.totalCheckinCount = totalCheckinCount;
	}

	public long getPostedCheckinCount() {
		return postedCheckinCount;
	}

	public void setPostedCheckinCount(long postedCheckinCount) {
		this.postedCheckinCount = postedCheckinCount;
	}
}
