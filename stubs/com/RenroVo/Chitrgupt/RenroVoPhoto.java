// Stand-in for the Chitrgupt library's RenroVoPhoto: a check-in's photo file, maybe stored
// encrypted.
package com.RenroVo.Chitrgupt;

import java.io.File;

public class RenroVoPhoto {
	String name;
	File file;
	private boolean isEncrypted;

	public RenroVoPhoto(String name, File file) {
		this.name = name;
		this.file = file;
		this.isEncrypted = false;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public boolean getIsEncrypted() {
		return isEncrypted;
	}
}
