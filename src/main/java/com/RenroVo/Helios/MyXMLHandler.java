/*
 * SAX handler that turns an employee XML document into one EmployeeDetails and up to
 * MAX_DUTYLOCATIONS EmployeeDutyLocation entries. startElement matches element local names
 * case-insensitively, URL-decodes each attribute and fills the slot at locationCount, which
 * advances only once a location is complete. type records the kind of the last element handled.
 * Callers read the results through the getters after parsing, and parseSuccess stays false until
 * they call setParseSuccess.
 */
package com.RenroVo.Helios;

import android.location.Location;
import android.text.format.Time;
import android.util.Log;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandler extends DefaultHandler {
	/**
	 * Location elements past this count are skipped without error.
	 */
	public final int MAX_DUTYLOCATIONS = 100;
	
	String type="unknown";
	EmployeeDetails employee=null;
	int locationCount=0;
	/**
	 * Slots from locationCount upward stay null.
	 */
	EmployeeDutyLocation[] dutyroster = null;
	Boolean parseSuccess=false;

	public MyXMLHandler() {
        super();

        dutyroster = new EmployeeDutyLocation[MAX_DUTYLOCATIONS];
    }
	
	public String getType() {
		return type;
	}
	
	public EmployeeDetails getEmployeeDetails() {
		return(employee);
	}
	
	public int getLocationCount() {
		return(locationCount);
	}
	
	/**
	 * Valid for 0 to getLocationCount() - 1; higher indices below 100 return null, and 100 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public EmployeeDutyLocation getEmployeeDutyLocation(int i) {
		return(dutyroster[i]);
	}
	
	public void setParseSuccess() {
		parseSuccess=true;
	}
	
	public Boolean getParseSuccess() {
		return(parseSuccess);
	}
	
	/**
	 * timeString holds epoch milliseconds. When defTime is given, that same object is changed and
	 * returned; otherwise the current time is the default. Any text Long.valueOf rejects is logged
	 * and leaves the default, so "1000" sets 1000 ms while a missing attribute, decoded to "",
	 * keeps the current time.
	 */
	private Time extractTime(String timeString, Time defTime) {
		Time taskTimeObject = new Time();
		
		
		if (defTime != null) 
			taskTimeObject = defTime;
		else
			taskTimeObject.setToNow();
		
		if (timeString!=null) {
			try {
			  Long timeMilliSeconds = Long.valueOf(timeString);
			  taskTimeObject.set(timeMilliSeconds);
			}
			catch (Exception ex) {
			    Log.e("extractTime", ex.getMessage(),ex);
			}
		}
		
		return(taskTimeObject);
	}

	/**
	 * A missing attribute becomes "" rather than null. The one-argument URLDecoder.decode uses the
	 * platform default charset, so "a+b%20c" decodes to "a b c".
	 */
	private String myURLDecode(String value) {
	    String decodedValue = "";

	    if (value != null) {
            decodedValue = java.net.URLDecoder.decode(value);
	    }
	    
	    return(decodedValue);
	}
	
	@Override 
	public void startElement(String uri, String localName, String name,
	Attributes attributes) throws SAXException {
		// A second employee element replaces the earlier EmployeeDetails.
		if (localName.equalsIgnoreCase("employee")) {
			type="employee";
			employee = new EmployeeDetails();
			
			employee.setEmployeeName(myURLDecode(attributes.getValue("name")));
			employee.setEmployerID(myURLDecode(attributes.getValue("id")));
			employee.setEmployeeMobile(myURLDecode(attributes.getValue("mobile")));
			employee.setProcessList(myURLDecode(attributes.getValue("processList")));
		}
		else if (localName.equalsIgnoreCase("location")) {
			if (locationCount<MAX_DUTYLOCATIONS) {
				type="location";
				dutyroster[locationCount]= new EmployeeDutyLocation();
				dutyroster[locationCount].setDutyLocationName(myURLDecode(attributes.getValue("name")));
				dutyroster[locationCount].setEmployerId(myURLDecode(attributes.getValue("id")));
				dutyroster[locationCount].setDutyLocationAddress(myURLDecode(attributes.getValue("address")));
				Location loc= new Location("Helios");
				//get locations from lattitude/longitude, default them to 0.0
				String latitudeString = myURLDecode(attributes.getValue("latitude"));
				String longitudeString = myURLDecode(attributes.getValue("longitude"));
				
				Double latitude = 0.0;
				Double longitude = 0.0;
				
				// Empty coordinates fall back to 0.0; text that Double.valueOf cannot read throws
				// NumberFormatException out of startElement, which ends the parse.
				if (latitudeString == null || latitudeString.length() == 0) 
					latitude = 0.0;
				else
					latitude = Double.valueOf(latitudeString);

				if (longitudeString == null || longitudeString.length() == 0) 
					longitude = 0.0;
				else
					longitude = Double.valueOf(longitudeString);


				loc.setLatitude(latitude);
				loc.setLongitude(longitude);
				
				dutyroster[locationCount].setDutyLocation(loc);
				dutyroster[locationCount].setMobile(myURLDecode(attributes.getValue("mobile")));
				Time taskStartTime = extractTime(myURLDecode(attributes.getValue("starttime")),null);
				dutyroster[locationCount].setStartTime(taskStartTime);
				Time taskEndTime = extractTime(myURLDecode(attributes.getValue("endtime")),null);
				dutyroster[locationCount].setEndTime(taskEndTime);
				
				ArrayList<RenroVoOSD> osdArray = new ArrayList<RenroVoOSD>();
				HashSet<ChitrguptUtilities.RMCOBJECT> rmcObjectsHashSet = new HashSet<ChitrguptUtilities.RMCOBJECT>();
                rmcObjectsHashSet.add(ChitrguptUtilities.RMCOBJECT.RMCPLACE);
				
				ArrayList<RenroVoService> serviceArray = new ArrayList<RenroVoService>();
                serviceArray.add(new RenroVoService(UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"), null, null));
				// Verification type and product name are each stored twice: as OSD entries tagged
				// RMCPLACE and as plain fields.
				osdArray.add(new RenroVoOSD("Verification Type",myURLDecode(attributes.getValue("verificationType")), rmcObjectsHashSet, serviceArray));
				dutyroster[locationCount].setVerificationType(myURLDecode(attributes.getValue("verificationType")));
				
				osdArray.add(new RenroVoOSD("Product Name", myURLDecode(attributes.getValue("productName")), rmcObjectsHashSet, serviceArray));
				dutyroster[locationCount].setPlaceOSDArray(osdArray);
				// The post-increment here is the only place locationCount moves, so every earlier
				// line fills the same slot and the count rises only after that slot is complete.
				dutyroster[locationCount++].setProductName(myURLDecode(attributes.getValue("productName")));
			}
			
		}
	}
}
