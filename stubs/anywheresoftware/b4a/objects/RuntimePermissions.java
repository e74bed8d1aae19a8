/*
 * Stand-in for the B4A RuntimePermissions library (anywheresoftware.b4a.objects.RuntimePermissions).
 */
package anywheresoftware.b4a.objects;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
	public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

	public boolean Check(String permission) {
		return BA.applicationContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The activity's Activity_PermissionResult gets the answer: at once when the permission is held,
	 * else after the user answers the system's request (the activity's onRequestPermissionsResult).
	 */
	public void CheckAndRequest(BA ba, String permission) {
		if (Check(permission))
			ba.raiseEvent(null, "activity_permissionresult", permission, true);
		else
			((Activity) ba.context).requestPermissions(new String[] {permission}, 1);
	}
}
