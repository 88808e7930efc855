/*
 * Groups a retention record's string fields, such as status, amount, payment mode and remarks;
 * every field is public and null until set.
 */
package com.RenroVo.Helios;

public class RetentionDetails {
	public String MainStatus;
	public String Status;
	public String SubType;
	public String WaiverAmount;
    public String Cheque;
    public String Type;
    public String AlternativeNumber;
    public String Amount;
    public String ReceiptNumber;
    public String FinalClosure;
    public String MetWith;
    public String ModeOfPayment;
    public String Zone;
    public String Remarks;
}
