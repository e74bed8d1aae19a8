/*
 * Stand-in for the B4A GPS library's Location (anywheresoftware.b4a.gps.LocationWrapper).
 */
package anywheresoftware.b4a.gps;

import android.location.Location;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationWrapper extends AbsObjectWrapper<Location> {
	public void Initialize() {
		setObject(new Location(""));
	}

	public double getLatitude() {
		return getObject().getLatitude();
	}

	public double getLongitude() {
		return getObject().getLongitude();
	}

	public long getTime() {
		return getObject().getTime();
	}

	public float getAccuracy() {
		return getObject().getAccuracy();
	}

	public float getSpeed() {
		return getObject().getSpeed();
	}

	/** Metres to the other location. */
	public float DistanceTo(Location other) {
		return getObject().distanceTo(other);
	}
}
