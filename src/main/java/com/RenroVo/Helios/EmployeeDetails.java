/*
 * Plain holder of one employee's fields, filled by EmployeeHelper.getEmployeeDetails or from
 * roster data. An employee that is not found yields an instance with every field null.
 */
package com.RenroVo.Helios;

import java.util.UUID;

/**
 * An employee as read from a roster mail or from EmployeeHelper.
 */
public class EmployeeDetails {
	UUID employeeUUID;
	String employeeName;
	/**
	 * The key that EmployeeHelper.insertOrUpdateEmployee matches on to decide between updating and
	 * inserting.
	 */
	String employerID;
	String employeeMobile;
	/**
	 * Not read or written by EmployeeHelper's employees table.
	 */
	String processList;

	public UUID getEmployeeUUID() {
		return employeeUUID;
	}

	public void setEmployeeUUID(UUID employeeUUID) {
		this.employeeUUID = employeeUUID;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployerID() {
		return employerID;
	}

	public void setEmployerID(String employerID) {
		this.employerID = employerID;
	}

	public String getEmployeeMobile() {
		return employeeMobile;
	}

	public void setEmployeeMobile(String employeeMobile) {
		this.employeeMobile = employeeMobile;
	}

	/**
	 * The roster's process list, the JSON that VegaLocationsList keeps as the person's "Process List".
	 */
	public String getProcessList() {
		return processList;
	}

	public void setProcessList(String processList) {
		this.processList = processList;
	}
}
