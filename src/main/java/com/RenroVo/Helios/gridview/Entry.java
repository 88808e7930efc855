/*
 * Plain holder for one message record: number, text, type and a numeric timestamp.
 */
package com.RenroVo.Helios.gridview;

public class Entry {

	public Entry() {
	}

	public String number;
	public String message;
	public long timestamp;
	public String type;
	
	
}
