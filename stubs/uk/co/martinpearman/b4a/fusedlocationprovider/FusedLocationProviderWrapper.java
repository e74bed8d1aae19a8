/*
 * Stand-in for the fused location provider library
 * (uk.co.martinpearman.b4a.fusedlocationprovider.FusedLocationProviderWrapper); Play services are not
 * served, so it hands on to Android's own LocationManager and its GPS provider.
 */
package uk.co.martinpearman.b4a.fusedlocationprovider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;

public class FusedLocationProviderWrapper extends AbsObjectWrapper<LocationManager> {
	private BA ba;
	private String eventName;
	private boolean connected;
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationWrapper lw = new LocationWrapper();
			lw.setObject(location);
			ba.raiseEvent(FusedLocationProviderWrapper.this, eventName + "_locationchanged", lw);
		}
	};

	/** Raises eventName_ConnectionSuccess, _ConnectionFailed and _LocationChanged on ba. */
	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName.toLowerCase();
		connected = false;
		setObject((LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE));
	}

	/** Answers later, on the main thread, as the real provider does; it fails without a GPS provider. */
	public void Connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connected = getObject().getAllProviders().contains(LocationManager.GPS_PROVIDER);
				if (connected)
					ba.raiseEvent(FusedLocationProviderWrapper.this, eventName + "_connectionsuccess");
				else
					ba.raiseEvent(FusedLocationProviderWrapper.this, eventName + "_connectionfailed", 1);
			}
		});
	}

	public boolean IsConnected() {
		return connected;
	}

	/** Not initialized when there is no fix yet. */
	public LocationWrapper GetLastKnownLocation() {
		LocationWrapper lw = new LocationWrapper();
		lw.setObject(getObject().getLastKnownLocation(LocationManager.GPS_PROVIDER));
		return lw;
	}

	/** A new request replaces the one before. */
	public void RequestLocationUpdates(android.location.LocationRequest.Builder request) {
		getObject().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.build(),
				BA.applicationContext.getMainExecutor(), listener);
	}

	public void RemoveLocationUpdates() {
		getObject().removeUpdates(listener);
	}
}
