package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's location (a device service; see
 * LocationManagerProxy): an Android Location with the address found for it.
 */
public class AMapLocation extends Location {

	private String address = "";
	private AMapException exception = new AMapException();

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public AMapException getAMapException() {
		return exception;
	}

}
