/*
 * Serializable record of one verification process, passed between the two activities and stored as
 * JSON.
 */
package com.RenroVo.Helios;

import java.io.Serializable;

public class VerificationProcess implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public Boolean isVisible;
	public String gappsUsername;
	public String gappsPassword;
	
}
