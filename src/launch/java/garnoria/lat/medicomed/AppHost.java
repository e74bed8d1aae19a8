package garnoria.lat.medicomed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import anywheresoftware.b4a.objects.ServiceHelper;

/** Android's part of running the app under Robolectric, and no more; used by the launcher and the tests. */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	private final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;
	private long fixTime = System.currentTimeMillis();
	public ActivityController<main> mainController;

	/** A new process: what the app and the runtime keep in static fields starts over. */
	public AppHost() throws ReflectiveOperationException {
		main.processBA = null;
		starter.processBA = null;
		tracker.processBA = null;
		main.isFirst = true;
		setStatic(main.class, "processGlobalsRun", false);
		setStatic(ServiceHelper.StarterHelper.class, "starterCreated", false);
		((java.util.List<?>) getStatic(ServiceHelper.StarterHelper.class, "waiting")).clear();
	}

	private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		field(cls, name).set(null, value);
	}

	private static Object getStatic(Class<?> cls, String name) throws ReflectiveOperationException {
		return field(cls, name).get(null);
	}

	/**
	 * Opens main as the launcher icon does, runs the services it asks for, and answers its location
	 * request as the user would.
	 */
	public AppHost open(boolean grantLocation) {
		mainController = Robolectric.buildActivity(main.class).setup();
		main activity = mainController.get();
		runServices();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null) {
			if (grantLocation)
				shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			int[] results = new int[asked.requestedPermissions.length];
			java.util.Arrays.fill(results, grantLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
			shadowOf(app).clearNextStartedActivities(); // the permission dialog has been answered
		}
		runServices();
		idle(500);
		return this;
	}

	/** Creates (once) and starts each service that the app asked Android to start, in order. */
	public void runServices() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			final Intent intent = i;
			ServiceController<? extends Service> c = services.computeIfAbsent(classOf(intent),
					cls -> Robolectric.buildService(cls.asSubclass(Service.class), intent).create());
			c.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public void destroy(Class<? extends Service> cls) {
		services.remove(cls).destroy();
	}

	/** Lets the main thread's queue run for this long. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A GPS fix as the device's provider gives it, then ten seconds pass. */
	public Location fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(fixTime);
		fixTime += 10000;
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle(10000);
		return l;
	}

	/** True when the app has logged a line containing text. */
	public static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A")) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}
}
