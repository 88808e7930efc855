/*
 * Holds one residence visit's answers as public fields with no logic, so each value is whatever a
 * caller assigns. Strings and lists start as null, so readers must treat null as unset. Fields
 * prefixed TPC1 and TPC2 form two parallel groups with the same set of entries: applicant name,
 * rented confirmation, name, address, ownership, tenure, information and surname.
 */
package com.RenroVo.Helios;

import java.util.ArrayList;

public class ResidenceDetails {

	public String Dateofvisit;
	public String Timeofvisit;
	public String Applicationrefno;
	public String Loanno;
	public String ClientandProduct;
	public String Applicantsname;
	public String ApplicantsnameCorrected;
	public String Relationwithapplicant;
	public String Residentialaddress;
	public String ResidentialaddressCorrected;
	public String Addressconfirmed;
	public String Residentialstatus;
	public String Personcontacted;
	public String Landmark;
	public String Spouseemploymentdetails;
	public String Typeofresidence;
	/**
	 * This field, AssetsSeenatresidence and Commentsonexteriors hold several values as string
	 * lists; every other field holds a single value.
	 */
	public ArrayList<String> Interiorconditions;
	public String Squarefeet;
	public String Locationofasset;
	public String Constructionofresidence;
	public String Asset;
	public String Working;
	public String Endofuserofasset;
	public String TPC1ApplicantsName;
	public String TPC1Rentedconfirmed;
	public String TPC2ApplicantsName;
	public String TPC2Rentedconfirmed;
	public String Nooffamilymembers;
	public String Nooffamilymembersinhouse;	
	public String Maritalstatus;
	public String Spouseworking;
	public String Children;
	public String Dependentadults;
	public String Approximateage;
	public String Dateofbirth;
	public ArrayList<String> AssetsSeenatresidence;
	public String Presentvehicle;
	public ArrayList<String> Commentsonexteriors;
	public String Othercommentsonexterior;
	public String Twowheelerregisno;
	public String Carregisno;
	public String Placeofregistration;
	public String EMI;
	public String Creditcard;
	public String Creditcardno;
	public String Expirydate;
	public String Issuingbank;
	public String Creditcardlimit;
	public String Financername;
	public String Yearslivedatcurrentaddress;
	public String Localityofresidence;
	public String Easeoflocatingaddress;
	public String TPC1Name;
	public String TPC1Address;
	public String TPC1Ownership;
	public String TPC1Tenure;
	public String TPC1Information;
	public String TPC2Name;
	public String TPC2Address;
	public String TPC2Ownership;
	public String TPC2Tenure;
	public String TPC2Information;
	public String Pictureofpoliticalleaderseen;
	public String Approxtimeapplicantathome;
	public String Applicantstayattheresi;
	public String TPC1Surname;
	public String TPC2Surname;
	public String ResidenceVerificationFailureReason;
	public String MultilineComment;
	public String Typeofdegree;
	public String Educationalqualification;
	/**
	 * As a primitive, this is false rather than null when never set.
	 */
	public boolean ResidenceVerificationCompleted;
	public String Remarks;
}
