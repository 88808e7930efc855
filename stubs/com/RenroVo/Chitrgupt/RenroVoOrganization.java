// Stand-in for the Chitrgupt library's RenroVoOrganization: an organization with its services and
// OSDs.
package com.RenroVo.Chitrgupt;

import java.util.ArrayList;
import java.util.UUID;

public class RenroVoOrganization {
	private UUID id;
	private String name;
	String description;
	String email;
	String phone;
	ArrayList<RenroVoService> services;
	private ArrayList<RenroVoOSD> osds;

	public RenroVoOrganization(UUID id, String name, String description, String email, String phone,
			ArrayList<RenroVoService> services, ArrayList<RenroVoOSD> osds) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.email = email;
		this.phone = phone;
		this.services = services;
		this.osds = osds;
	}

	public UUID getUUID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<RenroVoOSD> getOSDArray() {
		return osds;
	}
}
