// Stand-in for the Chitrgupt library's RenroVoPlace: a place (duty location) with its status and
// OSDs.
package com.RenroVo.Chitrgupt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

public class RenroVoPlace {
	private UUID id;
	private String name;
	private String address;
	private RenroVoLocation location;
	private String status;
	private String employerId;
	private String mobile;
	private ArrayList<RenroVoOSD> osds;

	public RenroVoPlace(UUID id, String name, String address, RenroVoLocation location, String status) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.location = location;
		this.status = status;
	}

	public UUID getUUID() {
		return id;
	}

	public void setEmployerId(String employerId) {
		this.employerId = employerId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOSDArray(ArrayList<RenroVoOSD> osds) {
		this.osds = osds;
	}

	public RenroVoAPIPlace toAPIObject() {
		RenroVoAPIPlace api = new RenroVoAPIPlace();
		api.id = (id == null) ? null : id.toString();
		api.name = name;
		api.address = address;
		api.employerId = employerId;
		api.mobile = mobile;
		if (location != null) {
			api.latitude = location.getLatitude();
			api.longitude = location.getLongitude();
		}
		api.status = status;
		if (osds != null) {
			api.osds = new LinkedHashMap<String, String>();
			for (RenroVoOSD osd : osds) {
				api.osds.put(osd.getName(), osd.getValue());
			}
		}
		return api;
	}
}
