// Stand-in for the Chitrgupt library's RenroVoOSD: a named value ("object specific data") of a
// thing, place, check-in or person.
package com.RenroVo.Chitrgupt;

import java.util.ArrayList;
import java.util.HashSet;

public class RenroVoOSD {
	private String name;
	private String value;
	HashSet<ChitrguptUtilities.RMCOBJECT> objects;
	ArrayList<RenroVoService> services;

	public RenroVoOSD(String name, String value, HashSet<ChitrguptUtilities.RMCOBJECT> objects,
			ArrayList<RenroVoService> services) {
		this.name = name;
		this.value = value;
		this.objects = objects;
		this.services = services;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
