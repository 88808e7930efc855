// Stand-in for the Chitrgupt library's RenroVoPerson: the person (employee) who made a check-in.
package com.RenroVo.Chitrgupt;

import java.util.UUID;

public class RenroVoPerson {
	UUID id;
	String name;
	String employerId;
	String mobile;
	String email;

	public RenroVoPerson(UUID id, String name, String employerId, String mobile, String email) {
		this.id = id;
		this.name = name;
		this.employerId = employerId;
		this.mobile = mobile;
		this.email = email;
	}
}
