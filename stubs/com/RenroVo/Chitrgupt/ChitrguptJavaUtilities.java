// Stand-in for the Chitrgupt library's ChitrguptJavaUtilities: the shared Jackson ObjectMapper.
package com.RenroVo.Chitrgupt;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ChitrguptJavaUtilities {
	// Set by init(); unknown JSON properties are ignored when reading.
	public static ObjectMapper mapper;

	public static synchronized void init() {
		if (mapper == null) {
			ObjectMapper m = new ObjectMapper();
			m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper = m;
		}
	}
}
