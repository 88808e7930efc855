// Stand-in for the Chitrgupt library's RenroVoLocation: a position with altitude and accuracy.
package com.RenroVo.Chitrgupt;

public class RenroVoLocation {
	private double latitude;
	private double longitude;
	private double altitude;
	private float accuracy;

	public RenroVoLocation(double latitude, double longitude, double altitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
