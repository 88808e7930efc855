/*
 * A plain mutable holder for a roster's name and its posted and total check-in counts. A new
 * instance has the name "unknown" and both counts at zero, and the setters accept any value.
 */
package com.RenroVo.Helios;

public class EmployeeRoster 
{
	String name;
	long postedCheckinCount;
	long totalCheckinCount;
	
	public EmployeeRoster ()
	{
		name = "unknown";
		postedCheckinCount = 0;
		totalCheckinCount = 0;
	}
	
	public void setName (String name)
	{
		this.name = name;
	}
	
	public String getName ()
	{
		return this.name;
	}
	
	public void setPostedCheckinCount (long count)
	{
		this.postedCheckinCount = count;
	}
	
	public long getPostedCheckinCount ()
	{
		return this.postedCheckinCount;
	}
	
	public void setTotalCheckinCount (long count)
	{
		this.totalCheckinCount = count;
	}
	
	public long getTotalCheckinCount ()
	{
		return this.totalCheckinCount;
	}
	
	
}
