package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in for the AMap location SDK (no registry serves it). It stands for the device's
 * location service: it hands the requests on to Android's LocationManager ("lbs" = the
 * network provider, plus GPS when enabled) and turns each fix into an AMapLocation whose
 * address comes from Android's Geocoder ("" when none is found).
 */
public class LocationManagerProxy {

	private Context mContext;
	private LocationManager mLocationManager;
	private boolean gpsEnable = false;

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener android = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}
		};
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		mLocationManager.requestLocationUpdates(p, minTime, minDistance, android);
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(p)) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, android);
		}
	}

	// 用 Geocoder 查地址，查不到为 ""
	private AMapLocation toAMapLocation(Location location) {
		AMapLocation aLocation = new AMapLocation(location);
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					sb.append(a.getAddressLine(i));
				}
				aLocation.setAddress(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aLocation;
	}

}
