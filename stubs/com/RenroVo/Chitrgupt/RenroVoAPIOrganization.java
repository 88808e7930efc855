// Stand-in for the Chitrgupt library's RenroVoAPIOrganization: an organization as JSON (the
// server's device validation reply, a scanned organization QR, a thing's organization with its
// OSDs as name/value pairs).
package com.RenroVo.Chitrgupt;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.util.LinkedHashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RenroVoAPIOrganization {
	public String id;
	public String name;
	public LinkedHashMap<String, String> osds;

	public static RenroVoAPIOrganization convertFromJSON(String json) throws IOException {
		ChitrguptJavaUtilities.init();
		return ChitrguptJavaUtilities.mapper.readValue(json, RenroVoAPIOrganization.class);
	}
}
