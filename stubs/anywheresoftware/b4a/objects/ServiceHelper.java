/*
 * Stand-in for the B4A service runtime (anywheresoftware.b4a.objects.ServiceHelper): foreground mode,
 * and StarterHelper, which makes the starter service run before any other module's create or start.
 */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final Service service;
	/** Read by nothing here: services call StartForeground themselves in Service_Start. */
	public int AutomaticForegroundMode;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Nothing to set up per process here. */
	public static void init() {
	}

	public void StartForeground(int id, Notification notification) {
		service.startForeground(id, notification);
	}

	/** The automatic foreground notification is never shown here, so there is none to remove. */
	public void StopAutomaticForeground() {
	}

	public static class StarterHelper {
		private static boolean starterCreated;
		private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();

		/**
		 * True when the starter has been created; otherwise starts the starter service and returns false.
		 * The flag is false in every call here and is not read.
		 */
		public static boolean startFromServiceCreate(BA processBA, boolean flag) {
			if (starterCreated)
				return true;
			Context ctx = BA.applicationContext;
			try {
				ctx.startService(new Intent(ctx, Class.forName(ctx.getPackageName() + ".starter")));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			return false;
		}

		/** Runs the start at once when the starter has been created, else returns false. */
		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			if (!starterCreated)
				return false;
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable runnable) {
			waiting.add(runnable);
		}

		/** Each waiting runnable removes itself when it has run. */
		public static void removeWaitForLayout() {
			waiting.remove(0);
		}

		/** Called by the starter once its Service_Create has run: what waited for it runs now, in order. */
		public static void runWaitForLayouts() {
			starterCreated = true;
			for (Runnable r : new ArrayList<Runnable>(waiting))
				r.run();
		}

		/** The original intent travels as an extra; the service's Service_Start gets it. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
			IntentWrapper iw = new IntentWrapper();
			Intent original = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
			iw.setObject(original != null ? original : intent);
			return iw;
		}

		/**
		 * The service shows its own foreground notification in Service_Start, as Android asks of a
		 * foreground start. The flag (false here) and the runtime class are not read.
		 */
		public static void startServiceFromReceiver(Context context, Intent intent, boolean flag, Class<?> baClass) {
			context.startForegroundService(intent);
		}
	}
}
