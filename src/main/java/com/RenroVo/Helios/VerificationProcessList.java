/*
 * Wraps the process list so it is read and written as one JSON object.
 */
package com.RenroVo.Helios;

import java.util.ArrayList;

public class VerificationProcessList {
	public ArrayList<VerificationProcess> list;
}
