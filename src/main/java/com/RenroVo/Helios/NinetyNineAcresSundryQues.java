/*
 * A plain holder of a property form's sundry answers, with one public field per question and no
 * behaviour. Code fills and reads the fields directly, so any field never set reads as null.
 */
package com.RenroVo.Helios;

import java.util.ArrayList;

/**
 * Answers to the sundry questions of a property form; see
 * NinetyNineAcresFormDetails.converttoHumanReadableFormat.
 */
public class NinetyNineAcresSundryQues {
	public String newbuilderOrOldldbuilder;
	public String allChequePayment;
	public String stiltParking;
	public String floorAreathecoveredarea;
	public String orginialbuildername;
	public String completionCertificateForm;
	public String anyModificationsYesOrNo;
	public String dedicateddrivewayToFloor;
	public String dedicatedliftformyFloor;
	public String roofRights;
	public String percOfLandwilliown;
	public String basementShared;
	public String officeRunningInBasement;
	/**
	 * The only multi-valued answer, held as a list of strings, so readers must handle a null or
	 * empty list.
	 */
	public ArrayList<String> separateElecBillnwatercnnctn;
	public String seperateUndergroundTank;
	public String overheadtankSharedorMine;
	public String boreWellintheProperty;
	public String mainRoadorInside;
	public String acrosstheroadfromhouse;
	public String commercialEstablishmentinlane;
	public String howbroadistheroad;
	public String rentalnsaleMaintenancecost;
}
