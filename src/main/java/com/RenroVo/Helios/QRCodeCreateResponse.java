/*
 * Public-field holder for a QR creation result: count, error flag, docket and PDF data.
 */
package com.RenroVo.Helios;

public class QRCodeCreateResponse {

	public Integer thingCount;
	
	public Boolean error; 

	public String docketNo;
		
	public String spreadsheetPDFRawData;
	
	public String spreadsheetPDFContentType;
}
