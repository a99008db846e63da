package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's error holder (a device service; see
 * LocationManagerProxy). Error code 0 means the fix is fine.
 */
public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;
	private int errorCode = 0;

	public int getErrorCode() {
		return errorCode;
	}

}
