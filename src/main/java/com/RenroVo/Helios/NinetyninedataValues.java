/*
 * A mutable record of one listed place's display fields; every field is public and null until
 * assigned.
 */
package com.RenroVo.Helios;

/**
 * One broker place as listed by NinetyNineAcresBrokersLocationList.
 */
public class NinetyninedataValues {
	public String name;
	public String address;
	public String timestmp;
	public String mobile;
	public String brokerid;
}
