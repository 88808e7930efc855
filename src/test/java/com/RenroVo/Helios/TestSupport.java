/*
 * Helpers for the Robolectric tests: waitUntil drives the main looper until background work shows
 * its effect, and addPlace stores a duty location under a roster and returns its id.
 */
package com.RenroVo.Helios;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: waiting for background tasks, and places stored as a roster mail would.
 */
public class TestSupport {

	/**
	 * Runs the main looper until the condition holds, for at most 15 seconds.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything queued on the main looper, so results posted back from other threads
			// land before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Gives background threads real time to progress between checks.
			Thread.sleep(20);
		}
	}

	public static long addPlace(EmployeeHelper helper, long rosterId, String name, String employerId, String address) {
		EmployeeDutyLocation place = new EmployeeDutyLocation();
		place.setDutyLocationName(name);
		place.setEmployerId(employerId);
		place.setDutyLocationAddress(address);
		// The mobile number is derived from the employer id: "E1" gives "98100E1".
		place.setMobile("98100" + employerId);
		// A Location with no coordinates set, so latitude and longitude stay 0.
		place.setDutyLocation(new Location("Helios"));
		return helper.insertLocation(rosterId, place);
	}
}
