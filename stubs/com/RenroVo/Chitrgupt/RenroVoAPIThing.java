// Stand-in for the Chitrgupt library's RenroVoAPIThing: a thing as JSON, e.g. the contents of a
// thing's QR code.
package com.RenroVo.Chitrgupt;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RenroVoAPIThing {
	public String id;
	public String name;
	public String description;
	public ArrayList<RenroVoAPIOrganization> organizations;

	public static RenroVoAPIThing convertFromJSON(String json) throws IOException {
		ChitrguptJavaUtilities.init();
		return ChitrguptJavaUtilities.mapper.readValue(json, RenroVoAPIThing.class);
	}

	public static String convertToJSON(RenroVoAPIThing thing) throws IOException {
		ChitrguptJavaUtilities.init();
		return ChitrguptJavaUtilities.mapper.writeValueAsString(thing);
	}
}
