// Stand-in for the Chitrgupt library's RenroVoDevice: the device a check-in was made on.
package com.RenroVo.Chitrgupt;

public class RenroVoDevice {
	String id;
	String name;

	public RenroVoDevice(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
