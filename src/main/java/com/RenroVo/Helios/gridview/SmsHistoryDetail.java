/*
 * Plain holder for number, type, message and a text timestamp.
 */
package com.RenroVo.Helios.gridview;

public class SmsHistoryDetail {

	public SmsHistoryDetail() {
	}
	
	public String number;
	public String type;
	public String message;
	public String timestamp;

}
