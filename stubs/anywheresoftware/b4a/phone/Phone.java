/*
 * Stand-in for the B4A Phone library (anywheresoftware.b4a.phone.Phone): device model, settings and
 * the partial wake lock.
 */
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

/**
 * Model, secure settings, and a partial wake lock made once, then acquired or released only when
 * needed.
 */
public class Phone {
	public static String getModel() {
		return Build.MODEL;
	}

	public static String GetSettings(String name) {
		return Settings.Secure.getString(BA.applicationContext.getContentResolver(), name);
	}

	public static class PhoneWakeState {
		private PowerManager.WakeLock partialLock;

		public void PartialLock(BA ba) {
			if (partialLock == null) {
				PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
				partialLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "b4a:partial");
			}
			if (!partialLock.isHeld())
				partialLock.acquire();
		}

		public void ReleasePartialLock() {
			if (partialLock != null && partialLock.isHeld())
				partialLock.release();
		}
	}
}
