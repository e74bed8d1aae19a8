/*
 * Stand-in for the fused location provider library's request
 * (uk.co.martinpearman.b4a.fusedlocationprovider.LocationRequest) on Android's LocationRequest.
 */
package uk.co.martinpearman.b4a.fusedlocationprovider;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationRequest extends AbsObjectWrapper<android.location.LocationRequest.Builder> {
	private long interval;

	/** An hour between updates until SetInterval. */
	public void Initialize() {
		interval = 3600000;
		setObject(new android.location.LocationRequest.Builder(interval));
	}

	public void SetInterval(long milliseconds) {
		interval = milliseconds;
		getObject().setIntervalMillis(milliseconds);
	}

	public long GetInterval() {
		return interval;
	}

	public void SetFastestInterval(long milliseconds) {
		getObject().setMinUpdateIntervalMillis(milliseconds);
	}

	public void SetSmallestDisplacement(float metres) {
		getObject().setMinUpdateDistanceMeters(metres);
	}

	/** 100 is high accuracy, as Android's quality constants. */
	public void SetPriority(int priority) {
		getObject().setQuality(priority);
	}

	/** The request ends by itself after this many fixes. */
	public void SetNumUpdates(int count) {
		getObject().setMaxUpdates(count);
	}
}
