package com.RenroVo.Helios;

import android.text.TextUtils;

import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.RenroVoAPIPlace;
import com.RenroVo.Chitrgupt.RenroVoPlace;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the subject and body of a status update email. When locations is non-null the body is XML
 * with one location element each, its attribute values escaped. Otherwise, when places is
 * non-null, it is a JSON array of places. Otherwise it stays empty.
 */
public class StatusUpdateEmail {
	private String subject = "",body ="";

	public StatusUpdateEmail(EmployeeDetails person,
			ArrayList<EmployeeDutyLocation> locations,ArrayList<RenroVoPlace> places, String updateType) {
		subject = updateType + " Status Update from employee id: " + person.getEmployerID();
		// Locations take precedence, so places are ignored whenever locations is non-null.
		if(locations != null){
			body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<helios>";
			for (EmployeeDutyLocation location:locations){
				body += "<location name=\"" + TextUtils.htmlEncode("" + location.getDutyLocationName()) + "\" ";
				body += "id=\"" + TextUtils.htmlEncode("" + location.getEmployerId()) + "\" ";
				body += "employeeid=\"" + TextUtils.htmlEncode("" + person.getEmployerID()) +"\" ";
				body += "status=\"" + TextUtils.htmlEncode("" + location.getStatus()) +"\" ";
				long totalCheckins = location.getTotalCheckinCount();
				// The checkins attribute is left out when the count is zero or negative.
				if(totalCheckins > 0)
					body += "checkins=\"" + totalCheckins +"\"";
				body += "/>\n";
			}
			body += "</helios>";
		}
		else if(places != null){
			ChitrguptJavaUtilities.init();
			ArrayList<RenroVoAPIPlace> apiPlaces = new ArrayList<RenroVoAPIPlace>();
			for(RenroVoPlace rmcplace: places)
				apiPlaces.add(rmcplace.toAPIObject());
			// If serialization fails, body keeps its empty default.
			try {
				body =ChitrguptJavaUtilities.mapper.writeValueAsString(apiPlaces);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
