// Stand-in for the Chitrgupt library's RenroVoGrouping: the grouping (duty roster) a check-in
// belongs to.
package com.RenroVo.Chitrgupt;

import java.util.UUID;

public class RenroVoGrouping {
	UUID id;

	public RenroVoGrouping(UUID id) {
		this.id = id;
	}
}
