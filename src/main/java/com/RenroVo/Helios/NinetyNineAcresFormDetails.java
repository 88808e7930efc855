/*
 * Holds the answers of one 99 Acres property form in public fields, mostly numeric codes,
 * measurements and text, plus a NinetyNineAcresSundryQues answer set in queslist.
 * converttoHumanReadableFormat reads only queslist and builds from it a question-and-answer text
 * in a fixed order, one "* question?-answer" line per question.
 */
package com.RenroVo.Helios;

import java.util.ArrayList;

public class NinetyNineAcresFormDetails {
	public String fieldExecutiveName;
	public String propertyId;
	/**
	 * Integer and Double fields start as null, so an unanswered value can be told apart from zero;
	 * the float fields start at 0.
	 */
	public Integer propertyType;
	public Integer transactionType;
	public Integer ownerShipType;
	public Integer city;
	public Integer locality;
	public String localityNameIfNotInList;
	public Integer societyName;
	public String societyNameIfNotInList;
	public String listingAddress;
	public String correctedAddress;
	public Integer whichSidepropertyface;
	public String keyLandmark;
	public float cityCenter;
	public float ATM;
	public float school;
	public float airport;
	public float railwayStation;
	public float hospital;
	public String intentofListing;
	public String RES_COM;
	public Integer noofBalconies;
	public String Corner_Property;
	public Integer ageOfProperty;
	public String availability_date;
	public Integer bookingAmount;
	public Integer superArea_unit;
	public Integer brokerage;
	public String negotiableBrokerage;
	public Double carpetArea;
	public Integer carpetAreaUnit;
	public Double latitude;
	public Double longitude;
	public Double altitude;
	public Double accuracy;
	public String propertyHaveReservedParking;
	public String totalNoOfFloors;
	public String whichFloorispropertyon;
	public Double annualDuesPayable;
	public Integer maintenanceChargesType;
	public Integer maintenanceCharges;
	public Integer noofBedroomsCount;
	public Integer noofBathroomsCount;
	public Integer flooringType;
	public Integer expectedPrice;
	/**
	 * Both lists start as null and must be created by whoever fills the form.
	 */
	public ArrayList<Integer> features;
	public ArrayList<String> AdditionalRooms;
	public Integer ConditionofProperty;
	public Integer depositInCaseOfRent;
	public String rentalIncome;
	public String possessionDetails;
	public Double builtUpArea;
	public Integer builtUpAreaUnit;
	public Double plotArea;
	public String sundryQuesList;
	/**
	 * Must be set before converttoHumanReadableFormat is called, and its
	 * separateElecBillnwatercnnctn list must not be null, because the method reads both directly.
	 */
	public NinetyNineAcresSundryQues queslist;

	/**
	 * Each answer is joined to its question with string concatenation, so a null answer shows as
	 * the text "null". Every line ends in a newline except the last one.
	 */
	public String converttoHumanReadableFormat()
	{
		String neworold = "* Is it a new builder floor or an old builder floor?-"
				+ queslist.newbuilderOrOldldbuilder + "\n";
		String chequepaymnt = "* Will all Cheque payment do?-"
				+ queslist.allChequePayment + "\n";
		String stiltparking = "* Is there Stilt parking?-"
				 + queslist.stiltParking
				 + "\n";
		String floorareacvrd = "* Is the floor area the covered area or super built up or floor area?-"
				+ queslist.floorAreathecoveredarea + "\n";
		String originalbuilder = "* If it is an old builder floor who was the original builder?-"
				+ queslist.orginialbuildername + "\n";
		String cformorDform = "* Is there a completion certificate or is it only on a C form plus a D form?-"
				+ queslist.completionCertificateForm
				+ "\n";
		String anynotfctnclrd = "* Will any modifications need to be cleared by the ASI, how far is it from the monuments?-"
				+ queslist.anyModificationsYesOrNo
				+ "\n";
		String dedicateddriveway = "* Is there a dedicated driveway for my floor or am I sharing it?-"
				+ queslist.dedicateddrivewayToFloor
				+ "\n";
		String dedicatedlift = "* Is there a dedicated lift for my floor or am I sharing it?-"
				+ queslist.dedicatedliftformyFloor + "\n";
		String roofrights = "* Who has the roof rights?- Is the roof shared-"
				+ queslist.roofRights + "\n";
		String percOfLand = "* What percentage of the land will I own?-"
				+ queslist.percOfLandwilliown + "\n";
		String basementshared = "* Is the basement shared?-"
				+ queslist.basementShared + "\n";
		String officeinBasement = "* Is there an office running in the basement?-"
				+ queslist.officeRunningInBasement
				+ "\n";
		String seperateelecBill = "* Will I have a separate electricity and water connection and meter?-";
		// Each answer in the list is followed by a comma, and a newline comes only after the last
		// one: ["Yes", "Separate meter"] gives "...meter?-Yes,Separate meter,\n". With an empty
		// list no newline is added, so the tank question follows on the same line.
		for (int i = 0; i < queslist.separateElecBillnwatercnnctn.size(); i++) {
			seperateelecBill += queslist.separateElecBillnwatercnnctn
					.get(i) + ",";
			if (i == queslist.separateElecBillnwatercnnctn.size() - 1) {
				seperateelecBill += "\n";
			}
		}

		String undergrndtank = "* Will I have a separate underground tank or is it shared?-"
				+ queslist.seperateUndergroundTank + "\n";
		String ovrehdtank = "* Is the overhead tank shared or seperate?"
				+ queslist.overheadtankSharedorMine + "\n";
		String borewell = "* Is there a bore well in the property?-"
				+ queslist.boreWellintheProperty + "\n";
		String mainroad = "* Is it on the main road or is it inside?-"
				+ queslist.mainRoadorInside + "\n";
		String acrosstheroad = "* What is across the road from the house?-"
				+ queslist.acrosstheroadfromhouse + "\n";
		String commercialest = "* Are there any commercial establishments in the lane?-"
				+ queslist.commercialEstablishmentinlane + "\n";
		String broadroad = "* How broad is the road on which the plot is on?-"
				+ queslist.howbroadistheroad + "\n";
		// As the last line, this has no trailing newline.
		String Rentalcost = "* For Rental  Cost of Maintenance & For Sale  Maintenance Cost?-" + queslist.rentalnsaleMaintenancecost;
		
		// The order here is the order in which the questions appear in the text.
		return neworold + chequepaymnt + stiltparking
				+ floorareacvrd + originalbuilder + cformorDform
				+ anynotfctnclrd + dedicateddriveway + dedicatedlift
				+ roofrights + percOfLand + basementshared
				+ officeinBasement + seperateelecBill + undergrndtank
				+ ovrehdtank + borewell + mainroad + acrosstheroad
				+ commercialest + broadroad+Rentalcost;
	}
}
