// Stand-in for the Chitrgupt library's RenroVoThing: a thing (e.g. a docket) with the
// organizations that hold OSDs for it.
package com.RenroVo.Chitrgupt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class RenroVoThing {
	private boolean initialized;
	private UUID id;
	private String name;
	private String description;
	private ArrayList<RenroVoOrganization> organizations = new ArrayList<RenroVoOrganization>();

	public RenroVoThing(UUID id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.initialized = (id != null);
	}

	// Initialized only when api carries a parsable UUID id; each organization's OSDs become
	// RenroVoOSDs of that organization.
	public RenroVoThing(RenroVoAPIThing api) {
		initialized = false;
		if (api == null || api.id == null) {
			return;
		}
		try {
			id = UUID.fromString(api.id);
		} catch (IllegalArgumentException e) {
			return;
		}
		name = api.name;
		description = api.description;
		if (api.organizations != null) {
			HashSet<ChitrguptUtilities.RMCOBJECT> objects = new HashSet<ChitrguptUtilities.RMCOBJECT>();
			objects.add(ChitrguptUtilities.RMCOBJECT.RMCTHING);
			for (RenroVoAPIOrganization apiOrg : api.organizations) {
				if (apiOrg == null) {
					continue;
				}
				UUID orgId = null;
				try {
					if (apiOrg.id != null) {
						orgId = UUID.fromString(apiOrg.id);
					}
				} catch (IllegalArgumentException e) {
					orgId = null;
				}
				ArrayList<RenroVoOSD> osds = new ArrayList<RenroVoOSD>();
				if (apiOrg.osds != null) {
					for (Map.Entry<String, String> entry : apiOrg.osds.entrySet()) {
						osds.add(new RenroVoOSD(entry.getKey(), entry.getValue(), objects, null));
					}
				}
				organizations.add(new RenroVoOrganization(orgId, apiOrg.name, null, null, null, null, osds));
			}
		}
		initialized = true;
	}

	public boolean getInitialized() {
		return initialized;
	}

	public UUID getUUID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setOrganizationArray(ArrayList<RenroVoOrganization> organizations) {
		this.organizations = organizations;
	}

	public ArrayList<RenroVoOrganization> getOrganizationArray() {
		return organizations;
	}

	public RenroVoAPIThing toAPIObject() {
		RenroVoAPIThing api = new RenroVoAPIThing();
		api.id = (id == null) ? null : id.toString();
		api.name = name;
		api.description = description;
		if (organizations != null && !organizations.isEmpty()) {
			api.organizations = new ArrayList<RenroVoAPIOrganization>();
			for (RenroVoOrganization org : organizations) {
				RenroVoAPIOrganization apiOrg = new RenroVoAPIOrganization();
				apiOrg.id = (org.getUUID() == null) ? null : org.getUUID().toString();
				apiOrg.name = org.getName();
				if (org.getOSDArray() != null) {
					apiOrg.osds = new LinkedHashMap<String, String>();
					for (RenroVoOSD osd : org.getOSDArray()) {
						apiOrg.osds.put(osd.getName(), osd.getValue());
					}
				}
				api.organizations.add(apiOrg);
			}
		}
		return api;
	}
}
