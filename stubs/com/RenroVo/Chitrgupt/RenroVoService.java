// Stand-in for the Chitrgupt library's RenroVoService: a service an OSD or organization belongs to.
package com.RenroVo.Chitrgupt;

import java.util.UUID;

public class RenroVoService {
	UUID id;
	String name;
	String description;

	public RenroVoService(UUID id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}
}
