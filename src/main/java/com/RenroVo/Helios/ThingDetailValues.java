/*
 * Holds a set of named text values as public String fields with no behaviour; callers read and
 * write the fields directly.
 */
package com.RenroVo.Helios;

public class ThingDetailValues {
	public String Name;
	public String DutyNo;
	public String Date;
	public String Time;
	public String Unit;
	public String Drill;
	public String ToutnBrg;
	public String Fine;
	public String Shave;
	public String PCapWorn;
	public String ICardWorn;
	public String ShoesPolish;
	public String DutiesAwarness;
	public String Alertness;
	public String OJT;
	public String ClientMet;
	public String Remarks;
}
