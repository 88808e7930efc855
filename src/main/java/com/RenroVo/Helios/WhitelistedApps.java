/*
 * Holds a mutable list of strings named apps, initially empty.
 */
package com.RenroVo.Helios;

import java.util.ArrayList;
import java.util.List;

public class WhitelistedApps {	
	List<String> apps = new ArrayList<String>();
}
