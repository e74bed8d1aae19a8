/*
 * Stand-in for the B4A keywords (anywheresoftware.b4a.keywords.Common), written from this project's
 * callers: logging, conversions, toasts, starting services and activities, calling subs, Sleep.
 */
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static float Density = 1;
	public static final DateTime DateTime = null;
	public static final Colors Colors = null;

	public static void LogImpl(String logId, String message, int color) {
		Log.i("B4A", message);
	}

	/** Format "" gives the value as text; "m.n" a number with at least m integer and at most n fraction digits. */
	public static String SmartStringFormatter(String format, Object value) {
		if (format.length() == 0)
			return BA.ObjectToString(value);
		// Only numeric "m.n" formats are handled. Smart string formats that B4A accepts, such as
		// date, time or xml, make Integer.parseInt throw here, whereas in B4A they format the
		// value.
		String[] mn = format.split("\\.");
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMinimumIntegerDigits(Integer.parseInt(mn[0]));
		nf.setMaximumFractionDigits(mn.length > 1 ? Integer.parseInt(mn[1]) : 0);
		return nf.format(BA.ObjectToNumber(value));
	}

	@SuppressWarnings("unchecked")
	public static AbsObjectWrapper<Exception> LastException(BA ba) {
		return AbsObjectWrapper.ConvertToWrapper(new AbsObjectWrapper<Exception>(), ba.getLastException());
	}

	public static List ArrayToList(Object[] array) {
		List list = new List();
		list.Initialize();
		list.getObject().addAll(Arrays.asList(array));
		return list;
	}

	/** Keys and values alternate. */
	public static Map createMap(Object[] data) {
		Map map = new Map();
		map.Initialize();
		for (int i = 0; i < data.length; i += 2)
			map.Put(data[i], data[i + 1]);
		return map;
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static boolean IsNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static long Round(double number) {
		return Math.round(number);
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	private static Intent intentOf(BA ba, Object component) {
		return component instanceof Intent ? (Intent) component : new Intent(ba.context, (Class<?>) component);
	}

	public static void StartService(BA ba, Object service) {
		ba.context.startService(intentOf(ba, service));
	}

	/** The alarm goes to the service's receiver (service$service_BR), which starts the service. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		Class<?> cls = (Class<?>) service;
		Class<?> receiver = Class.forName(cls.getName() + "$" + cls.getSimpleName() + "_BR");
		PendingIntent pi = PendingIntent.getBroadcast(ba.context, 1, new Intent(ba.context, receiver),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
		am.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}

	public static void StartActivity(BA ba, Object activity) {
		Intent intent = intentOf(ba, activity);
		if (!(ba.context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ba.context.startActivity(intent);
	}

	/** The module's process BA, held in its static field processBA. */
	private static BA targetOf(Object component) throws ReflectiveOperationException {
		return (BA) ((Class<?>) component).getField("processBA").get(null);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) throws ReflectiveOperationException {
		return targetOf(component).raiseEvent(null, sub.toLowerCase(), argument);
	}

	/** Calls the sub once the current event has ended, on the main thread. */
	public static void CallSubDelayed(BA ba, final Object component, final String sub) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					targetOf(component).raiseEvent(null, sub.toLowerCase());
				} catch (Exception e) {
					Log.e("B4A", "CallSubDelayed " + sub, e);
				}
			}
		});
	}

	/** Returns at once; the sub resumes after the delay, on the main thread. */
	public static void Sleep(final BA ba, final BA.ResumableSub sub, int milliseconds) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				try {
					sub.resume(ba, null);
				} catch (Exception e) {
					ba.setLastException(e);
					Log.e("B4A", "Error resuming sub", e);
				}
			}
		}, milliseconds);
	}
}
