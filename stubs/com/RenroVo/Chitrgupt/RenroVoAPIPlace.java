// Stand-in for the Chitrgupt library's RenroVoAPIPlace: a place as JSON (sent to the server and
// used as a roster mail body).
package com.RenroVo.Chitrgupt;

import java.util.LinkedHashMap;

public class RenroVoAPIPlace {
	public String id;
	public String name;
	public String address;
	public String employerId;
	public String mobile;
	public Double latitude;
	public Double longitude;
	public String status;
	public LinkedHashMap<String, String> osds;
}
